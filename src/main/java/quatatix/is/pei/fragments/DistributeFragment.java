/*
 * Lets the user spread an order's payment over a chosen number of installments. When the view is
 * built, it asks the server for the allowed range (GetOptionsTask) and for a cost preview for one
 * installment (PaymentCostTask). Each slider release raises the count to at least the order's
 * minimum and fetches a new preview. calulateCost is the single entry point for a new count: it
 * stores skilmalarMonths, hides the submit button and clears the terms box, so the user must tick
 * the terms again for the count just previewed. Tapping the terms text downloads that count's
 * terms PDF (GetSkilmala) and opens it, and submitting posts the count (PostponeTask) and opens a
 * fresh PaymentFragment on acceptance; every task reads the order id and bearer token taken from
 * the fragment arguments.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.model.JSONParser;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributeFragment extends Fragment {

    private Payment payment;
    private PostponeFragment.OnFragmentInteractionListener mListener;
    private String sKennitala;
    private String sToken;
    private TextView tvLanstimi;
    private TextView tvUtlansvextir;
    private TextView tvAHK;
    private TextView tvPaymentcount;
    private TextView tvTotal;
    private TextView tvPaymentPerMonth;
    private TextView tvSkilmlar;
    private TextView tvMinMonths;
    private TextView tvMaxMonths;
    private LinearLayout costView;
    private SeekBar seekBar;
    private CheckBox checkSkilmalar;
    private Button buttonDreifa;
    private LinearLayout skilmalarView;
    /**
     * Installment count last passed to calulateCost: the count the visible preview was requested
     * for, and the one the terms download and the submit button send.
     */
    private int skilmalarMonths;
    /**
     * Lowest installment count the order allows, from GetOptionsTask; 1 until it answers.
     */
    private int minMonths = 1;
    /**
     * Root of the inflated layout; initView finds every widget through it, so it must be assigned
     * before initView runs.
     */
    View fragmentView;

    public DistributeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DistributeFragment.
     */
    public static DistributeFragment newInstance(Payment p, String ssn, String token) {
        // The values travel in the arguments bundle so onCreate can read them back even after the
        // system recreates the fragment; the keys here must match those read in onCreate.
        DistributeFragment fragment = new DistributeFragment();
        Bundle args = new Bundle();
        args.putSerializable("payment", p);
        args.putString("ssn", ssn);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // payment and sToken must come from newInstance, because initView and every task read
        // them.
        if (getArguments() != null) {
            payment = (Payment) getArguments().getSerializable("payment");
            sKennitala = getArguments().getString("ssn");
            sToken = getArguments().getString("token");
        }

        getActivity().setTitle("Dreifa greiðslu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView =  inflater.inflate(R.layout.fragment_distribute, container, false);
        initView();
        return this.fragmentView;
    }

    /**
     * Binds the widgets, wires the four listeners, then starts both server calls. It runs on every
     * onCreateView, so coming back to this screen fetches the options again and resets the preview
     * to one installment.
     */
    public void initView(){



        TextView tvDagsetning = (TextView) fragmentView.findViewById(R.id.tvDagsetning);
        TextView tvAmountOrginal = (TextView) fragmentView.findViewById(R.id.tvAmounOrginal);
        tvDagsetning.setText(payment.getDagsetning());
        tvAmountOrginal.setText(payment.getAmountString(payment.getOrginalAmount()));
        TextView tvCompany = (TextView) fragmentView.findViewById(R.id.tvCompany);
        tvCompany.setText(payment.getMerchantName());
        costView = (LinearLayout) fragmentView.findViewById(R.id.costView);
        skilmalarView = (LinearLayout) fragmentView.findViewById(R.id.layoutSkilmalar);
        tvLanstimi = (TextView) fragmentView.findViewById(R.id.tvLanstimi);
        tvUtlansvextir = (TextView) fragmentView.findViewById(R.id.tvUtlansvextir);
        tvAHK = (TextView) fragmentView.findViewById(R.id.tvAHK);
        tvPaymentcount  = (TextView) fragmentView.findViewById(R.id.tvPaymentcount);
        tvTotal = (TextView) fragmentView.findViewById(R.id.tvTotal);
        tvPaymentPerMonth = (TextView) fragmentView.findViewById(R.id.tvPaymentPerMonth);
        tvMinMonths = (TextView) fragmentView.findViewById(R.id.tvMinMonths);
        tvMaxMonths = (TextView) fragmentView.findViewById(R.id.tvMaxMonths);
        tvSkilmlar = (TextView) fragmentView.findViewById(R.id.tvSkilmalar);
        checkSkilmalar = (CheckBox) fragmentView.findViewById(R.id.checkSkilmalar);
        seekBar = (SeekBar) fragmentView.findViewById(R.id.seekBar);
        buttonDreifa = (Button) fragmentView.findViewById(R.id.buttonDreifa);

        // The button is visible only while the terms box is ticked, and it submits
        // skilmalarMonths, the count last previewed.
        buttonDreifa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PostponeTask(payment.getOrderId(), sToken,skilmalarMonths).execute();
            }
        });

        // Downloads the terms for skilmalarMonths, so the document matches the count shown in the
        // preview.
        tvSkilmlar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetSkilmala(payment.getOrderId(), sToken,skilmalarMonths).execute();
            }
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout, so ticking the box
        // does not shift the views around it.
        checkSkilmalar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    buttonDreifa.setVisibility(View.VISIBLE);
                else
                    buttonDreifa.setVisibility(View.INVISIBLE);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest slider value, from 0 to the slider's max. It also changes on
            // programmatic updates such as setMax clamping, which do not trigger a recalculation.
            // A value below the order's minimum is raised to it on release.
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Example: with minMonths 3, releasing at 1 previews 3 installments, while releasing
            // at 8 with a maximum of 12 previews 8.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recalculate only once the user releases the slider
                calulateCost(Math.max(progress, minMonths));
            }
        });

        // The first preview asks for one installment, because minMonths is still 1 when this line
        // runs.
        getOptions();
        calulateCost(1);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PostponeFragment's listener interface, not the one declared at
        // the end of this class; any other host makes attaching throw.
        if (context instanceof PostponeFragment.OnFragmentInteractionListener) {
            mListener = (PostponeFragment.OnFragmentInteractionListener) context;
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

    /**
     * Resets acceptance before each new preview, so submit stays hidden until the user ticks the
     * box for the new count. Example: after ticking for 6 and then releasing the slider at 9, the
     * box is cleared and submit is hidden until 9 is accepted.
     */
    public void calulateCost(int m){
        buttonDreifa.setVisibility(View.INVISIBLE);
        checkSkilmalar.setChecked(false);
        skilmalarMonths = m;
        new PaymentCostTask(payment.getOrderId(), sToken,skilmalarMonths).execute();
    }

    /**
     * When the answer arrives it updates minMonths and the slider's maximum.
     */
    public  void getOptions(){
        new GetOptionsTask(payment.getOrderId(), sToken).execute();
    }

    /**
     * Submits the chosen installment count. It returns to PaymentFragment when the server accepts
     * with an empty answer; a failed request or a refusal is shown and the screen stays.
     */
    public class PostponeTask extends AsyncTask<String, Void, String> {
        JSONParser jParser = null;
        String orderID,token;
        int months=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        public PostponeTask(String orderID, String token, int months) {
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months= months;
        }

        @Override
        protected String doInBackground(String... f_url) {
            String sResponse="";
            String tokenstring = "Bearer " + token;
            String url = "https://api.payments.example/api/orders/"+orderID+"/modify/distributepayment";
            // The body is built by string concatenation; for 6 months it is {numberOfInstallments:
            // 6}.
            String data = "{numberOfInstallments: "+months+"}";
            try {
                // The token is passed with the Bearer prefix already added.
                sResponse = jParser.postMessage(url,data,null,tokenstring);
            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }
            return sResponse;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // Any non-empty answer is treated as a refusal; only an empty string counts as
                // acceptance.
                if (s == null || s.length() > 0) {
                    Toast.makeText(getActivity(), "Ekki tókst að dreifa greiðslu", Toast.LENGTH_LONG).show();
                    return;
                }

                // The transaction goes on the back stack, so Back returns to this screen, and the
                // new PaymentFragment fetches the plan again after the change.
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.addToBackStack("xyz");
                transaction.hide(DistributeFragment.this);
                transaction.replace(R.id.content, PaymentFragment.newInstance(payment,sKennitala,sToken));
                transaction.commit();
            }catch (Exception e){
                Log.e(MainActivity.TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the terms document for a given installment count and opens it in an external PDF
     * viewer through the app's FileProvider.
     */
    public class GetSkilmala extends AsyncTask<String, Void, String> {
        JSONParser jParser = null;
        String orderID,token;
        int months=0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        public GetSkilmala(String orderID, String token, int months) {
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months= months;
        }

        @Override
        protected String doInBackground(String... f_url) {
            String sResponse="";
            String tokenstring = "Bearer " + token;
            String url = "https://api.payments.example/api/orders/"+orderID+"/documents/modify/distributepayment?numberOfInstallments="+months;
            try {
                JSONObject o = jParser.getJSONData(url, tokenstring);
                // The document is the string under the data key; if the request or parsing fails,
                // sResponse stays the empty string.
                sResponse = o.getString("data");
            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }
            return sResponse;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                // The terms document arrives as a base64 encoded PDF
                String title = "dreifa_"+skilmalarMonths+"_skilmalar.pdf";
                // The cache file is named by skilmalarMonths, for example dreifa_6_skilmalar.pdf
                // for 6 installments, and each download rewrites it from the start (append false).
                File file = new File(getActivity().getCacheDir(), title);
                byte[] bytes = Base64.decode(s,Base64.DEFAULT);
                FileOutputStream fos = new FileOutputStream(file, false);
                fos.write(bytes);
                fos.flush();
                fos.close();
                try{
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws and the outer catch only logs it. The read-grant flag
                    // lets the viewer open a file in this app's cache.
                    Uri uri = FileProvider.getUriForFile(getActivity(),"quatatix.is.pei.provider",file);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(uri,"application/pdf");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getActivity().startActivity(i);
                }catch (ActivityNotFoundException   e){
                    Toast.makeText(getActivity(),"Enginn PDF skoðari fannst",Toast.LENGTH_LONG).show();
                }


            }catch (Exception e){
                Log.e(MainActivity.TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the server's preview for a given installment count and fills the cost panel. The
     * terms section is hidden when the task starts and shown again only after every field has
     * parsed.
     */
    public class PaymentCostTask extends AsyncTask<String, Void, JSONObject> {
        JSONParser jParser = null;
        String orderID,token;
        int months = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden so the terms link and box cannot be used while the figures still belong to an
            // earlier count.
            skilmalarView.setVisibility(View.GONE);
        }

        public PaymentCostTask(String orderID, String token, int months) {
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
            this.months = months;
        }

        @Override
        protected JSONObject doInBackground(String... f_url) {
            String tokenstring = "Bearer " + token;
            String url = "https://api.payments.example/api/orders/"+orderID+"/modify/distributepaymentpreview?numberOfInstallments="+months;
            // Stays null on failure. In onPostExecute the first getDouble then throws, so the
            // figures keep their previous text and the terms stay hidden.
            JSONObject json = null;
            try {
                json = jParser.getJSONData(url, tokenstring);

            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }
            return json;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try{

                costView.setVisibility(View.VISIBLE);

                double ahk = json.getDouble("annualPercentageRate");
                double utlansvextir = json.getDouble("contractInterestRate");
                Log.d(MainActivity.TAG, "AHK: "+ahk);

                JSONArray installments = json.getJSONArray("installments");
                String fromDate = null;
                String toDate = null;
                double total = 0;
                double monthTotal = 0;
                double totalFees = 0;


                // Adds up each installment's total and its four fee fields. monthTotal ends as the
                // last installment's total, and the dates run from the first to the last
                // finalDueDate. Example: three installments, each with total 100 and fees 2, 1,
                // 0.5 and 0.5, give a total of 300, 100 per month and 12 in fees.
                for(int i=0;i<installments.length();i++){
                    JSONObject installment = (JSONObject) installments.get(i);
                    monthTotal = installment.getDouble("total");
                    total+=monthTotal;
                    if(fromDate==null)
                        fromDate = installment.getString("finalDueDate");
                    toDate = installment.getString("finalDueDate");

                    double lendingFee = installment.getDouble("lendingFee");
                    double contractInterest = installment.getDouble("contractInterest");
                    double noticeAndPaymentFee = installment.getDouble("noticeAndPaymentFee");
                    double installmentFee = installment.getDouble("installmentFee");

                    totalFees += contractInterest+installmentFee+lendingFee+noticeAndPaymentFee;
                }

                // Shows a date range from the first due date to the last, each formatted by
                // MainActivity.getDagsetningu.
                tvLanstimi.setText(MainActivity.getDagsetningu(fromDate) + " - " + MainActivity.getDagsetningu(toDate));

                // This field shows the summed fees of all installments, not a rate.
                tvUtlansvextir.setText(MainActivity.getAmountString(totalFees));
                tvAHK.setText(MainActivity.getPercentageString(ahk));
                // Shows the count that was requested, not installments.length().
                tvPaymentcount.setText(""+months);
                tvTotal.setText(MainActivity.getAmountString(total));
                tvPaymentPerMonth.setText(MainActivity.getAmountString(monthTotal));
                skilmalarView.setVisibility(View.VISIBLE);

            }catch (Exception e){
                Log.e(MainActivity.TAG, e.getMessage());
            }
        }
    }

    /**
     * Fetches the allowed installment range for the order. The maximum is applied to the slider,
     * and the minimum to the count asked for when the slider is released.
     */
    public class GetOptionsTask extends AsyncTask<String, Void, JSONObject> {
        JSONParser jParser = null;
        String orderID,token;
        int months = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public GetOptionsTask(String orderID, String token) {
            jParser = new JSONParser();
            this.orderID = orderID;
            this.token = token;
        }

        @Override
        protected JSONObject doInBackground(String... f_url) {
            String tokenstring = "Bearer " + token;
            String url = "https://api.payments.example/api/orders/"+orderID+"/modify/paymentoptions";
            JSONObject options = null;
            try {
                JSONObject json = jParser.getJSONData(url, tokenstring);
                // Only the claimOptions object is returned. A failure leaves it null, so the first
                // getInt in onPostExecute throws into its catch and minMonths keeps its value.
                options = json.getJSONObject("claimOptions");
            } catch (Exception e) {
                Log.e(MainActivity.TAG, e.getMessage());
            }
            return options;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(JSONObject options) {
            try{

                costView.setVisibility(View.VISIBLE);

                // minMonths is assigned before the maximum is read, so it changes even when
                // maxNumberOfInstallments is missing and the next line throws.
                minMonths = options.getInt("minNumberOfInstallments");
                int maxMonths = options.getInt("maxNumberOfInstallments");

                tvMaxMonths.setText(""+maxMonths);
                tvMinMonths.setText(""+minMonths);

                // The slider counts from 0, so it offers 0 to maxMonths; positions below minMonths
                // are raised on release.
                seekBar.setMax(maxMonths);

            }catch (Exception e){
                Log.e(MainActivity.TAG, e.getMessage());
            }
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
