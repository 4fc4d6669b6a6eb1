/*
 * Shows one payment. The header figures come straight from the Payment, then a loader fetches the
 * order's plan, replaces the paid amount and fills the fee total and the item and installment
 * lists. The postpone and distribute buttons are made visible when the loaded plan allows them.
 * Each button swaps this screen for PostponeFragment or DistributeFragment on the back stack,
 * passing along the payment, ssn and token. paymentPlan stays null until the loader delivers, and
 * the postpone screen gets whatever it holds at tap time.
 */
package quatatix.is.pei.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.adapters.AfborgunListAdapter;
import quatatix.is.pei.adapters.ItemListAdapter;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.domain.PaymentPlan;
import quatatix.is.pei.loaders.PaymentPlanLoader;

public class PaymentFragment extends Fragment implements LoaderManager.LoaderCallbacks<PaymentPlan> {

    private Payment payment;
    private OnFragmentInteractionListener mListener;
    private String sKennitala;
    private String sToken;
    TextView amountListAfborgun;
    TextView amountListGjold;
    ListView lvAfborganir;
    ListView lvItems;
    View fragmentView;
    Button buttonDreifa;
    Button buttonFresta;
    AVLoadingIndicatorView loading;
    /**
     * Last plan delivered by the loader, passed on to PostponeFragment; null before the first load
     * finishes.
     */
    private PaymentPlan paymentPlan;


    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param p Payment object.
     * @param ssn Kennitala
     * @param token Bearer Token
     * @return A new instance of fragment PaymentFragment.
     */
    public static PaymentFragment newInstance(Payment p, String ssn, String token) {
        // The keys must match those read in onCreate, and the bundle lets the values survive when
        // the system recreates the fragment.
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("payment",p);
        args.putString("ssn", ssn);
        args.putString("token", token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            payment = (Payment) getArguments().getSerializable("payment");
            sKennitala = getArguments().getString("ssn");
            sToken = getArguments().getString("token");
        }
        getActivity().setTitle("Reikningur");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView =  inflater.inflate(R.layout.fragment_payment, container, false);

        initForm();

        return fragmentView;
    }

    /**
     * Fills in everything the Payment already knows before the plan loads, so the screen can be
     * read while the loader runs.
     */
    private void initForm(){

        TextView tvDagsetning = (TextView) fragmentView.findViewById(R.id.tvDagsetning);
        TextView tvAmountOrginal = (TextView) fragmentView.findViewById(R.id.tvAmountOrginal);
        TextView tvStatus = (TextView) fragmentView.findViewById(R.id.tvStatus);
        amountListAfborgun  = (TextView) fragmentView.findViewById(R.id.tvAmountListAfborgun);
        amountListGjold = (TextView) fragmentView.findViewById(R.id.tvAmountListGjold);
        TextView amountListCurrent  = (TextView) fragmentView.findViewById(R.id.tvAmountListCurrent);
        tvDagsetning.setText(payment.getDagsetning());
        tvAmountOrginal.setText(payment.getAmountString(payment.getOrginalAmount()));
        tvStatus.setText(payment.getStatus());
        ImageView statusIcon = (ImageView)fragmentView.findViewById(R.id.imageStatus);
        statusIcon.setImageResource(payment.getStatusIcon());
        // At first shows the paid amount from the Payment; onLoadFinished overwrites it with the
        // plan's figure.
        amountListAfborgun.setText(payment.getAmountString(payment.getPaidAmount()));
        amountListCurrent.setText(payment.getAmountString(payment.getCurrentAmount()));
        TextView tvCompany = (TextView) fragmentView.findViewById(R.id.tvCompany);
        tvCompany.setText(payment.getMerchantName());
        buttonDreifa = (Button) fragmentView.findViewById(R.id.buttonDreifa);
        buttonFresta = (Button) fragmentView.findViewById(R.id.buttonFresta);
        lvItems = (ListView) fragmentView.findViewById(R.id.listViewItems);
        lvAfborganir = (ListView) fragmentView.findViewById(R.id.listViewAfborganir);
        loading = (AVLoadingIndicatorView) fragmentView.findViewById(R.id.loading);

        buttonFresta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager()
                                                .beginTransaction();
                // Back returns here, and the plan is fetched again when this view is rebuilt.
                transaction.addToBackStack("xyz");
                transaction.hide(PaymentFragment.this);
                // Passes paymentPlan as it is now, which is null if the load has not finished.
                transaction.replace(R.id.content, PostponeFragment.newInstance(payment, paymentPlan, sKennitala, sToken));
                transaction.commit();

            }
        });

        buttonDreifa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.addToBackStack("xyz");
                transaction.hide(PaymentFragment.this);
                // DistributeFragment gets no plan; it fetches its own options and previews.
                transaction.replace(R.id.content, DistributeFragment.newInstance(payment, sKennitala, sToken));
                transaction.commit();

            }
        });
        // Uses this fragment's own loader manager, which ends with the fragment. restartLoader
        // discards any earlier load with that id, so each view creation fetches a fresh plan.
        getLoaderManager().restartLoader(MainActivity.LOADER_PAYMENT, null, this);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this class's interface, or attaching throws.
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

    @Override
    public Loader<PaymentPlan> onCreateLoader(int id, Bundle args) {
        // Runs only when restartLoader creates a new loader; onLoadFinished hides the indicator
        // again.
        loading.show();
        return new PaymentPlanLoader(getActivity(),sKennitala,sToken,payment.getOrderId());
    }

    @Override
    public void onLoadFinished(Loader<PaymentPlan> loader, PaymentPlan result) {
        // The indicator is hidden whether or not a plan arrived; a null result leaves the Payment
        // figures and the buttons as they were.
        loading.hide();
        if (result != null) {
            paymentPlan = result;
            amountListAfborgun.setText(MainActivity.getAmountString(result.getPaid()));
            amountListGjold.setText(MainActivity.getAmountString(result.getCost()));

            // The buttons are only made visible here, never hidden again.
            if (result.isPostpone()) buttonFresta.setVisibility(View.VISIBLE);
            if (result.isDistribute()) buttonDreifa.setVisibility(View.VISIBLE);

            // The installment list is filled in the same step, so it is set only when the plan has
            // items.
            if (result != null && result.getItems() != null){
                ItemListAdapter adapter = new ItemListAdapter(getActivity(),result.getItems());
                lvItems.setAdapter(null);
                lvItems.setAdapter(adapter);
                AfborgunListAdapter afborgunAdapter = new AfborgunListAdapter(getActivity(),result.getInstallments());
                lvAfborganir.setAdapter(null);
                lvAfborganir.setAdapter(afborgunAdapter);
            }
        }
    }

    /**
     * Does nothing, so the lists keep showing the last plan.
     */
    @Override
    public void onLoaderReset(Loader<PaymentPlan> loader) {

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
