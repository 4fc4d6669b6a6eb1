/*
 * Fragment that shows the app name and the installed version. onCreate sets the activity title,
 * and onCreateView inflates the layout and fills both text views, reading versionName from the
 * PackageManager. onAttach and onDetach hold and release the host as an
 * OnFragmentInteractionListener.
 */
package quatatix.is.pei.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;

/**
 * Shows the app's name and version. The host activity must implement
 * OnFragmentInteractionListener.
 */
public class AboutFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public AboutFragment() {
        // Required empty public constructor
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is available here because onCreate runs after onAttach.
        getActivity().setTitle("Um Pei");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView tvAppName = (TextView) fragmentView.findViewById(R.id.tvAppName);
        TextView tvVersion = (TextView) fragmentView.findViewById(R.id.tvVersion);
        tvAppName.setText(R.string.app_name);
        try {
            // Looks up this app's own package with flags 0. The version name is shown after the
            // prefix "Útgáfa ".
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tvVersion.setText("Útgáfa " + version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(MainActivity.TAG, e.getMessage());
        }
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the interface, so a wrong host crashes here
        // rather than later.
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
        // Drops the host reference on detach, so the fragment holds no reference to an activity
        // that may be destroyed.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
