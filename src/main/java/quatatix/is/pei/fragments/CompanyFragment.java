package quatatix.is.pei.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.adapters.AddressListAdapter;
import quatatix.is.pei.domain.Company;
import quatatix.is.pei.loaders.SingleCompanyLoader;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CompanyFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CompanyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompanyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Company> {
    View fragmentView;
    private String sToken;
    private Company company;
    TextView etCompanyName, etCompanyPhone, etCompanyEmail;
    ListView lvAddresses;


    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment CompanyFragment.
     */
    public static CompanyFragment newInstance(String token, Company company) {
        CompanyFragment fragment = new CompanyFragment();
        Bundle args = new Bundle();
        args.putString("token", token);
        // The Company is kept in the arguments and read back in onCreate.
        args.putSerializable("company", company);
        fragment.setArguments(args);
        return fragment;
    }

    public CompanyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sToken = getArguments().getString("token");
            company = (Company) getArguments().getSerializable("company");
            // When arguments are present, the company must be non-null, or this call throws.
            getActivity().setTitle(company.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_company, container, false);
        initForm();
        return fragmentView;
    }

    private void initForm(){
        // Initialize the TextViews

        etCompanyName = (TextView) fragmentView.findViewById(R.id.tvCompanyName);
        etCompanyPhone = (TextView) fragmentView.findViewById(R.id.tvCompanyPhone);
        etCompanyEmail = (TextView) fragmentView.findViewById(R.id.tvCompanyEmail);

        lvAddresses = (ListView) fragmentView.findViewById(R.id.listView);
        // The empty view stays visible until the loader sets an adapter with addresses, and
        // whenever the address list is empty.
        lvAddresses.setEmptyView(fragmentView.findViewById(R.id.empty_list_viewItems));

        LoaderManager loaderManager = getLoaderManager();
        // Uses this fragment's own loader manager, which ends with the fragment, so no answer
        // reaches it once it has been left. Restarting forces a fresh load each time the view is
        // created.
        loaderManager.restartLoader(MainActivity.LOADER_SINGLECOMPANY, null, CompanyFragment.this);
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
    public Loader<Company> onCreateLoader(int id, Bundle args) {
        // Relies on the company taken from the arguments in onCreate; a fragment created without
        // arguments fails here.
        return new SingleCompanyLoader(getActivity(), sToken, company.getId());
    }

    @Override
    public void onLoadFinished(Loader<Company> loader, Company data) {

        // Assumes the loader always delivers a non-null Company.
        etCompanyName.setText(data.getName());
        etCompanyPhone.setText(data.getPhone());
        etCompanyEmail.setText(data.getEmail());

        AddressListAdapter adapter = new AddressListAdapter(getActivity(), data.getAddressList());

        // Replace the address list adapter
        lvAddresses.setAdapter(null);
        lvAddresses.setAdapter(adapter);

    }

    @Override
    public void onLoaderReset(Loader<Company> loader) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
