/*
 * Lists service categories from the local database and, when that cache is empty, loads them from
 * the server through ServiceCategoryLoader. onLoadFinished replaces the cached rows with the
 * loaded ones and redraws the list, and a tapped row opens ServicesFragment for that category's
 * id. The DBHandler is opened in onCreate and closed in onDestroy, and initForm, showTable and
 * onLoadFinished all use it in between. initForm runs from onCreateView and again from onResume,
 * each time showing the loading indicator and rereading the cache.
 */
package quatatix.is.pei.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wang.avi.AVLoadingIndicatorView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.adapters.ServiceCategoryListAdapter;
import quatatix.is.pei.domain.ServiceCategory;
import quatatix.is.pei.loaders.ServiceCategoryLoader;
import quatatix.is.pei.model.DBHandler;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ServiceCategoryFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ServiceCategoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ServiceCategory>> {
    private static final String ARG_TOKEN = "token";

    private String sToken;

    /**
     * The list behind the adapter; click handlers index into it by position. showTable assigns it
     * together with the adapter so that positions match.
     */
    private List<ServiceCategory> categories;

    private OnFragmentInteractionListener mListener;

    ListView lv;
    ServiceCategoryListAdapter adapter;
    DBHandler db;
    View fragmentView;
    /**
     * Shown at the start of each initForm run and hidden only in showTable, so it stays visible
     * while a server load is pending.
     */
    AVLoadingIndicatorView loading = null;

    public ServiceCategoryFragment() {
        // Required empty public constructor
    }

    public static ServiceCategoryFragment newInstance(String token) {
        ServiceCategoryFragment fragment = new ServiceCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TOKEN, token);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Söluaðilar");
        if (getArguments() != null) {
            sToken = getArguments().getString(ARG_TOKEN);
        }
        // Opened once per fragment instance and closed in onDestroy, so it outlives view
        // recreation and resumes.
        db = new DBHandler(getActivity());
        db.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_service_category, container, false);
        initForm();

        return fragmentView;
    }

    private void initForm() {
        loading = (AVLoadingIndicatorView) fragmentView.findViewById(R.id.loading);
        lv = (ListView) fragmentView.findViewById(R.id.listView);
        // The ListView shows this view in place of rows whenever its adapter is empty.
        lv.setEmptyView(fragmentView.findViewById(R.id.empty_list_view));

        loading.show();

        categories = db.getAllServiceCategories();

        // Load from the server only when nothing is cached locally
        if (categories == null || categories.size() == 0) {
            // restartLoader drops any earlier loader with this id and starts a new load, whose
            // result arrives in onLoadFinished.
            getLoaderManager().restartLoader(MainActivity.LOADER_SERVICECATEGORY, null, this);
        }
        else {
            showTable();
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ServiceCategory sc = categories.get(position);
                showCategory(sc);

            }
        });
    }

    /**
     * Pushes ServicesFragment for the category's id onto the back stack, hiding this list so Back
     * returns to it.
     */
    public void showCategory(ServiceCategory sc) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack("xyz");
        transaction.hide(ServiceCategoryFragment.this);
        transaction.replace(R.id.content, ServicesFragment.newInstance(sToken, sc.getId()));
        transaction.commit();
    }

    public void showTable() {

        // Rereads from the database rather than using the loader's list, so the screen shows
        // exactly what is stored.
        categories = db.getAllServiceCategories();

        adapter = new ServiceCategoryListAdapter(getActivity(), categories);

        lv.setAdapter(null);
        lv.setAdapter(adapter);

        loading.hide();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ServiceCategory sc = categories.get(position);
                showCategory(sc);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs initForm again, so the list is rebuilt from the cache, or loaded again
        // when the cache is empty.
        initForm();
        Log.d(MainActivity.TAG, " onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
    public Loader<List<ServiceCategory>> onCreateLoader(int id, Bundle args) {
        // The loader receives the token for its server request.
        return new ServiceCategoryLoader(getActivity(), sToken);
    }

    @Override
    public void onLoadFinished(Loader<List<ServiceCategory>> loader, List<ServiceCategory> data) {

        if (data != null && data.size() > 0) {
            this.categories = data;

            // Old rows are deleted before the new ones are inserted, so the cache holds only the
            // latest server list.
            db.deleteAllServiceCategories();


            for (ServiceCategory category : data) {
                db.createServiceCategory(category);
            }

            showTable();

        }
        else {
            // A null or empty result sends the user to the login activity and leaves the cache
            // untouched.
            MainActivity.goToLoginActivity(getActivity());
        }

    }

    @Override
    public void onLoaderReset(Loader<List<ServiceCategory>> loader) {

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
