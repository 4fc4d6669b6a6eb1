/*
 * Lists the merchants of one service category and filters them as the user types. newInstance
 * packs the token and category id into arguments, onCreate reads them back, and onCreateView wires
 * the search field and list and then restarts the loader. CompanyLoader fetches with that token
 * and category, and onLoadFinished builds a CompanyListAdapter over the result and reapplies any
 * search text already typed. A tap hides this fragment and puts CompanyFragment for the chosen
 * company in the content area, recorded on the back stack.
 */
package quatatix.is.pei.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.adapters.CompanyListAdapter;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.loaders.CompanyLoader;

import java.util.List;

/**
 * Lists the merchants of one category, narrowed by the search field. A tap opens the merchant in
 * CompanyFragment. The host activity must implement OnFragmentInteractionListener.
 */
public class ServicesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Company>> {

    /**
     * Token and category come only from the arguments. Without arguments they stay null and 0, and
     * the loader is created with those values.
     */
    private String sToken;
    private int iCategory;
    private OnFragmentInteractionListener mListener;

    View fragmentView;
    ListView lv;
    EditText etSearch;
    /**
     * Null until the first onLoadFinished; the search watcher and the item click both read it.
     */
    CompanyListAdapter adapter;
    AVLoadingIndicatorView loading = null;

    public ServicesFragment() {
        // Required empty public constructor
    }

    public static ServicesFragment newInstance(String token, int categoryId) {
        ServicesFragment fragment = new ServicesFragment();
        Bundle args = new Bundle();
        args.putString(MainActivity.ARG_TOKEN, token);
        args.putInt(MainActivity.ARG_SERVICECATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sToken = getArguments().getString(MainActivity.ARG_TOKEN);
            iCategory = getArguments().getInt(MainActivity.ARG_SERVICECATEGORY);
        }
        getActivity().setTitle("Söluaðilar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_services, container, false);

        loading = (AVLoadingIndicatorView) fragmentView.findViewById(R.id.loading);
        lv = (ListView) fragmentView.findViewById(R.id.listView);
        lv.setEmptyView(fragmentView.findViewById(R.id.empty_list_view));
        etSearch = (EditText) fragmentView.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the first load finishes is skipped here, and onLoadFinished
                // applies the field's current text once the adapter exists.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The company is taken from the adapter, the same object the list view draws its
                // rows from, so the position matches the tapped row.
                showCompany(adapter.getItem(position));
            }
        });

        // Must run after loading is found, because onCreateLoader shows it. restartLoader discards
        // any earlier loader, so each rebuild of the view starts a fresh CompanyLoader and fetches
        // the list again. One example is a return from CompanyFragment.
        getLoaderManager().restartLoader(MainActivity.LOADER_SERVICES, null, this);
        return fragmentView;
    }

    public void showCompany(Company company) {
        // Hides this fragment and replaces the content container with CompanyFragment in one
        // transaction added to the back stack. Back therefore pops it and brings the list back,
        // which runs onCreateView and a new load.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("xyz");
        transaction.hide(ServicesFragment.this);
        transaction.replace(R.id.content, CompanyFragment.newInstance(sToken, company));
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
    public Loader<List<Company>> onCreateLoader(int id, Bundle args) {
        // Shows the spinner as the load starts; onLoadFinished hides it.
        loading.show();
        return new CompanyLoader(getActivity(), sToken, iCategory);
    }

    @Override
    public void onLoadFinished(Loader<List<Company>> loader, List<Company> data) {
        loading.hide();
        // Builds a new adapter for each load result, replacing any earlier one. The current search
        // text is applied at once, so the list matches what the field shows even if the user typed
        // during the load.
        adapter = new CompanyListAdapter(getActivity(), data);
        lv.setAdapter(adapter);
        adapter.filter(etSearch.getText().toString());
    }

    @Override
    public void onLoaderReset(Loader<List<Company>> loader) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
