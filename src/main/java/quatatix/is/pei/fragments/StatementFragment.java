/*
 * Shows the buyer's payment list with the heimild text above it. newInstance puts kennitala, token
 * and heimild into arguments, and onCreate reads them back. onCreateView shows heimild and
 * restarts the loader, and StatementLoader fetches payments for that kennitala and token.
 * onLoadFinished sets a PaymentListAdapter and a click listener. A tap hides the list and puts
 * PaymentFragment for that payment, kennitala and token in the content area, recorded on the back
 * stack.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.adapters.PaymentListAdapter;
import quatatix.is.pei.domain.Payment;
import quatatix.is.pei.loaders.StatementLoader;

import java.util.List;

/**
 * Lists the buyer's payments. A tap opens the payment in PaymentFragment. The host activity must
 * implement OnFragmentInteractionListener.
 */
public class StatementFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Payment>> {

    /**
     * All three come only from the arguments. Without arguments they stay null, and a null heimild
     * leaves tvHeimild empty.
     */
    private String sKennitala;
    private String sToken;
    private String sHeimild;
    private OnFragmentInteractionListener mListener;

    View fragmentView;
    ListView lv;
    AVLoadingIndicatorView loading = null;

    public StatementFragment() {
        // Required empty public constructor
    }

    public static StatementFragment newInstance(String kennitala, String token, String heimild) {
        StatementFragment fragment = new StatementFragment();
        Bundle args = new Bundle();
        args.putString(MainActivity.ARG_SSN, kennitala);
        args.putString(MainActivity.ARG_TOKEN, token);
        args.putString(MainActivity.ARG_HEIMILD, heimild);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sKennitala = getArguments().getString(MainActivity.ARG_SSN);
            sToken = getArguments().getString(MainActivity.ARG_TOKEN);
            sHeimild = getArguments().getString(MainActivity.ARG_HEIMILD);
        }
        getActivity().setTitle("Reikningar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_statement, container, false);

        TextView tvHeimild = (TextView) fragmentView.findViewById(R.id.tvHeimild);
        tvHeimild.setText(sHeimild);
        loading = (AVLoadingIndicatorView) fragmentView.findViewById(R.id.loading);
        lv = (ListView) fragmentView.findViewById(R.id.listView);
        lv.setEmptyView(fragmentView.findViewById(R.id.empty_list_view));

        // Must run after loading is found, since onCreateLoader shows it. restartLoader creates a
        // fresh StatementLoader each time the view is built, such as on return from
        // PaymentFragment, so payments are fetched again rather than reused.
        getLoaderManager().restartLoader(MainActivity.LOADER_STATEMENT, null, this);
        return fragmentView;
    }

    public void showPayment(Payment payment) {
        // Hide plus replace in one transaction on the back stack, so Back restores this list and
        // rebuilds its view.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("xyz");
        transaction.hide(StatementFragment.this);
        transaction.replace(R.id.content, PaymentFragment.newInstance(payment, sKennitala, sToken));
        transaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public Loader<List<Payment>> onCreateLoader(int id, Bundle args) {
        // Shows the spinner while StatementLoader runs; onLoadFinished hides it.
        loading.show();
        return new StatementLoader(getActivity(), sKennitala, sToken);
    }

    @Override
    public void onLoadFinished(Loader<List<Payment>> loader, final List<Payment> data) {
        loading.hide();
        // Each result gets its own adapter and click listener. The listener captures this result's
        // data list, so it always indexes the same list the adapter was built from.
        lv.setAdapter(new PaymentListAdapter(getActivity(), data));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the loaded list directly; for example, tapping the third
                // row opens data.get(2).
                showPayment(data.get(position));
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<List<Payment>> loader) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
