/*
 * Shows one payment's date, original amount and merchant, then lets the user pick a one- or
 * two-month postponement, preview its cost, open the terms document and submit it. newInstance
 * packs the payment, plan, kennitala and token into the arguments bundle, which onCreate unpacks;
 * onCreateView then runs initView, which wires every control and starts GetOptionsTask to learn
 * how many extra months the order allows. Picking an option stores skilmalarMonths, hides the
 * submit button, unchecks the checkbox and runs PaymentCostTask; checking the box reveals submit,
 * which runs PostponeTask. Each of the four AsyncTasks calls the server through JSONParser with
 * the order id and a bearer token, and changes views only in onPostExecute on the UI thread.
 */
package quatatix.is.pei.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.domain.PaymentPlan;
import quatatix.is.pei.model.JSONParser;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostponeFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PAYMENT = "payment";
    private static final String ARG_PAYMENTPLAN = "paymentplan";
    private static final String ARG_SSN = "ssn";
    private static final String ARG_TOKEN = "token";

    private Payment payment;
    private PaymentPlan paymentPlan;
    private String sKennitala;
    private String sToken;
    /**
     * Extra months chosen by the last option tap: 1 for the 30-day option, 2 for the 60-day one,
     * and 0 until any option is tapped. The terms and submit handlers read it at click time, so
     * they always use the most recent choice.
     */
    private int skilmalarMonths;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;

    View fragmentView;
    private LinearLayout costView;
    private LinearLayout skilmalarView;
    private TextView tvGjalddagi;
    private TextView tvEindagi;
    private TextView tvLendingFee;
    private TextView tvTilkynning;
    private TextView tvSamtals;
    private TextView tvSkilmlar;
    private CheckBox checkSkilmalar;
    private ImageButton ibPostpone30;
    private ImageButton ibPostpone60;
    private Button buttonPostpone30;
    private Button buttonPostpone60;
    private Button buttonFresta;


    public PostponeFragment() {
        // Required empty public constructor
    }

    /**
     * Payment and PaymentPlan go in through putSerializable, so both must be Serializable.
     * Fragment arguments are kept when the system recreates the fragment, which is why the values
     * travel this way rather than through constructor parameters.
     */
    public static PostponeFragment newInstance(Payment payment, PaymentPlan paymentPlan, String kennitala, String token) {
        PostponeFragment fragment = new PostponeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PAYMENT, payment);
        args.putSerializable(ARG_PAYMENTPLAN, paymentPlan);
        args.putString(ARG_SSN, kennitala);
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences payment without a check, so the fragment has to be created through
        // newInstance for payment to be set.
        if (getArguments() != null) {
            payment = (Payment) getArguments().getSerializable(ARG_PAYMENT);
            paymentPlan = (PaymentPlan) getArguments().getSerializable(ARG_PAYMENTPLAN);
            sKennitala = getArguments().getString(ARG_SSN);
            sToken = getArguments().getString(ARG_TOKEN);

        }
        getActivity().setTitle("Fresta greiðslu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_postpone, container, false);
        // Every view lookup in initView goes through fragmentView, so it must be assigned before
        // this call.
        initView();
        return fragmentView;
    }

    public void initView() {
        TextView tvDagsetning = (TextView) fragmentView.findViewById(R.id.tvDagsetning);
        TextView tvAmountOrginal = (TextView) fragmentView.findViewById(R.id.tvAmounOrginal);

        tvDagsetning.setText(payment.getDagsetning());
        tvAmountOrginal.setText(payment.getAmountString(payment.getOrginalAmount()));

        TextView tvCompany = (TextView) fragmentView.findViewById(R.id.tvCompany);
        tvCompany.setText(payment.getMerchantName());

        costView = (LinearLayout) fragmentView.findViewById(R.id.costView);
        skilmalarView = (LinearLayout) fragmentView.findViewById(R.id.layoutSkilmalar);

        tvGjalddagi = (TextView) fragmentView.findViewById(R.id.tvGjalddagi);
        tvEindagi = (TextView) fragmentView.findViewById(R.id.tvEindagi);
        tvLendingFee = (TextView) fragmentView.findViewById(R.id.tvLendingFee);
        tvTilkynning = (TextView) fragmentView.findViewById(R.id.tvTilkynning);
        tvSamtals = (TextView) fragmentView.findViewById(R.id.tvSamtals);
        tvSkilmlar = (TextView) fragmentView.findViewById(R.id.tvSkilmalar);
        checkSkilmalar = (CheckBox) fragmentView.findViewById(R.id.checkSkilmalar);
        ibPostpone30 = (ImageButton) fragmentView.findViewById(R.id.ibPostpone30);
        ibPostpone60 = (ImageButton) fragmentView.findViewById(R.id.ibPostpone60);
        buttonPostpone30 = (Button) fragmentView.findViewById(R.id.buttonPostpone30);
        buttonPostpone60 = (Button) fragmentView.findViewById(R.id.buttonPostpone60);
        buttonFresta = (Button) fragmentView.findViewById(R.id.buttonFresta);

        // Submit sends the month count held at the moment of the click, which is whichever option
        // was tapped last.
        buttonFresta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostponeTask(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        // Each option handler hides submit and unchecks the box. Terms accepted for one month
        // count therefore have to be accepted again after switching to the other, before the
        // preview for the new count is requested.
        ibPostpone30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFresta.setVisibility(View.INVISIBLE);
                checkSkilmalar.setChecked(false);
                skilmalarMonths = 1;
                new PaymentCostTask(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        ibPostpone60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFresta.setVisibility(View.INVISIBLE);
                checkSkilmalar.setChecked(false);
                skilmalarMonths = 2;
                new PaymentCostTask(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        // The text buttons repeat the image buttons' behaviour exactly: 30 maps to 1 month and 60
        // to 2 months.
        buttonPostpone30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFresta.setVisibility(View.INVISIBLE);
                checkSkilmalar.setChecked(false);
                skilmalarMonths = 1;
                new PaymentCostTask(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        buttonPostpone60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonFresta.setVisibility(View.INVISIBLE);
                checkSkilmalar.setChecked(false);
                skilmalarMonths = 2;
                new PaymentCostTask(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        // The terms document is requested for the current skilmalarMonths, which is 0 if no option
        // has been tapped yet.
        tvSkilmlar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetSkilmala(payment.getOrderId(), sToken, skilmalarMonths).execute();
            }
        });

        // Submit is visible only while the terms box is checked, and unchecking it hides submit
        // again.
        checkSkilmalar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    buttonFresta.setVisibility(View.VISIBLE);
                else
                    buttonFresta.setVisibility(View.INVISIBLE);
            }
        });

        // Runs after all listeners are set; its result only changes the visibility and enabled
        // state of the option controls.
        getOptions();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards a URI to the host activity when one is attached, and does nothing otherwise.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching the fragment throws
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void getOptions() {
        new GetOptionsTask(payment.getOrderId(), sToken).execute();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads claimOptions.availableExtraMonths for the order into the months field. onPostExecute
     * reads that field directly, not the returned string.
     */
    public class GetOptionsTask extends AsyncTask<String, Void, String> {

        JSONParser jParser = null;
        String orderID;
        String token;
        int months = 0;

        public GetOptionsTask(String orderID, String token) {
            super();
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paymentNumbers) {

            String url = "";
            // Authorization value handed to JSONParser along with the URL.
            String responseAuth =  "Bearer " + this.token;

            url = "https://appapi.payments.example/api/orders/" + orderID + "/modify/paymentoptions";

            try {

                JSONObject obj = jParser.getJSONData(url, responseAuth);

                // Any failure, such as a network error or a missing key, is caught and logged, and
                // months stays 0, so onPostExecute leaves the options as the layout defined them.
                months = obj.getJSONObject("claimOptions").getInt("availableExtraMonths");

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

            return "months:" + months;

        }

        /**
         * Runs on the UI thread, so it can change the option controls directly.
         */
        protected void onPostExecute(String message) {

            Log.d(MainActivity.TAG, "Fjöldi mánuða er " + months);

            // A value of 2 shows both options as active. A value of 1 shows both, but only the 30
            // day option can be clicked. Any other value, including 0, leaves the options as the
            // layout set them.
            if (months == 2) {
                ibPostpone30.setVisibility(View.VISIBLE);
                ibPostpone60.setVisibility(View.VISIBLE);
                buttonPostpone30.setVisibility(View.VISIBLE);
                buttonPostpone60.setVisibility(View.VISIBLE);
            }
			else if (months == 1) {
                ibPostpone60.setVisibility(View.VISIBLE);
                buttonPostpone60.setVisibility(View.VISIBLE);
                ibPostpone30.setVisibility(View.VISIBLE);
                buttonPostpone30.setVisibility(View.VISIBLE);
                // The 60 day option is shown but disabled
                ibPostpone60.setClickable(false);
                buttonPostpone60.setClickable(false);
                // Half opacity marks the non-clickable 60-day controls as disabled.
                ibPostpone60.setAlpha(0.5f);
                buttonPostpone60.setAlpha(0.5f);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Fetches the postponement preview for one month count and fills the cost and terms panels
     * from the first installment it returns.
     */
    public class PaymentCostTask extends AsyncTask<String, Void, JSONObject> {

        JSONParser jParser = null;
        String orderID;
        String token;
        int months = 0;

        public PaymentCostTask(String orderID, String token, int months) {
            super();
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months = months;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both panels are hidden before the request, so figures from a previous month count
            // are not shown while the new preview loads.
            costView.setVisibility(View.GONE);
            skilmalarView.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... paymentNumbers) {

            JSONObject jSub = null;
            String url = "";
            String responseAuth =  "Bearer " + this.token;

            url = "https://appapi.payments.example/api/orders/" + orderID + "/modify/postponepreview?extraMonths=" + months;

            try {

                JSONObject obj = jParser.getJSONData(url, responseAuth);
                JSONArray jArray = obj.getJSONArray("installments");
                // Only the first installment is used. An empty array throws here, the exception is
                // caught, and jSub stays null.
                jSub = (JSONObject) jArray.get(0);

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

            return jSub;

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(JSONObject obj) {
            // On a failed fetch the cost and the terms stay hidden, as onPreExecute left them.
            if (obj == null) {
                return;
            }
            Log.d(MainActivity.TAG, obj.toString());

            try {
                skilmalarView.setVisibility(View.VISIBLE);
                costView.setVisibility(View.VISIBLE);

                obj.getDouble("principal");
                // Amounts are read as doubles and formatted by MainActivity.getAmountString; the
                // two dates go through MainActivity.getDagsetningu.
                double dTotal = obj.getDouble("total");
                double dLendingFee = obj.getDouble("lendingFee");
                double dTilkynning = obj.getDouble("noticeAndPaymentFee");
                String sDueDate = obj.getString("dueDate");
                String sFinalDueDate = obj.getString("finalDueDate");

                tvGjalddagi.setText(MainActivity.getDagsetningu(sDueDate));
                tvEindagi.setText(MainActivity.getDagsetningu(sFinalDueDate));
                tvSamtals.setText(MainActivity.getAmountString(dTotal));
                tvLendingFee.setText(MainActivity.getAmountString(dLendingFee));
                tvTilkynning.setText(MainActivity.getAmountString(dTilkynning));

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

        }
    }

    /**
     * Downloads the terms document for the chosen month count as base64 text in the data field,
     * writes it to a PDF in the cache directory and opens it in a viewer app.
     */
    public class GetSkilmala extends AsyncTask<String, Void, String> {

        JSONParser jParser = null;
        String orderID;
        String token;
        int months = 0;

        public GetSkilmala(String orderID, String token, int months) {
            super();
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months = months;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paymentNumbers) {

            String url = "";
            String responseAuth =  "Bearer " + this.token;
            String base64 = "";

            url = "https://appapi.payments.example/api/orders/" + orderID + "/documents/modify/postpone?extraMonths=" + months;

            try {

                JSONObject obj = jParser.getJSONData(url, responseAuth);
                base64 = obj.getString("data");

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

            return base64;

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(String base64) {

            try {
                // A fixed file name opened with append set to false means each download overwrites
                // the previous terms, so only the latest copy is kept.
                File file = new File(getActivity().getCacheDir(), "skilmalar.pdf");

                // Base64.DEFAULT decodes the standard alphabet and accepts line breaks in the
                // text.
                byte[] pdfAsBytes = Base64.decode(base64, Base64.DEFAULT);
                FileOutputStream os = new FileOutputStream(file, false);
                os.write(pdfAsBytes);
                os.flush();
                os.close();

                try {
                    // The authority string must match the FileProvider declared for the app, and
                    // the cache directory must be among its shared paths, or this call throws
                    // IllegalArgumentException, which the outer catch logs.
                    Uri uri = FileProvider.getUriForFile(getActivity(), "quatatix.is.pei.provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The viewer app gets only temporary read access to this one content URI,
                    // which is what lets it open a file in the app's private cache.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    getActivity().startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "Enginn PDF skoðari fannst", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

        }
    }

    /**
     * Posts the postponement, then returns to PaymentFragment for the same payment when the server
     * accepts with an empty answer; a failed request or a refusal is shown and the screen stays.
     */
    public class PostponeTask extends AsyncTask<String, Void, String> {

        JSONParser jParser = null;
        String orderID;
        String token;
        int months = 0;

        public PostponeTask(String orderID, String token, int months) {
            super();
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months = months;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... paymentNumbers) {

            String sReturn = "";
            String url = "";
            String responseAuth =  "Bearer " + this.token;

            url = "https://appapi.payments.example/api/orders/" + orderID + "/modify/postpone";
			// The request body carries the chosen month count under extraMonths.
			String urlParameters = "{extraMonths: " + months + "}";

            try {

                sReturn = jParser.postMessage(url, urlParameters, null, responseAuth);

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

            return sReturn;

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        protected void onPostExecute(String message) {

            try {
                if (message == null || message.length() > 0) {
                    Toast.makeText(getActivity(), "Ekki tókst að fresta greiðslu", Toast.LENGTH_LONG).show();
                    return;
                }
                // The back-stack entry lets Back return to this screen. The transaction then hides
                // this fragment and places a PaymentFragment for the same payment, kennitala and
                // token in R.id.content.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack("xyz");
                transaction.hide(PostponeFragment.this);
                transaction.replace(R.id.content, PaymentFragment.newInstance(payment, sKennitala, sToken));
                transaction.commit();

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }

        }
    }

}
