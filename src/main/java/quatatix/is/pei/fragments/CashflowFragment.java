package quatatix.is.pei.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;
import quatatix.is.pei.domain.Cashflow;
import quatatix.is.pei.domain.CashflowItem;
import quatatix.is.pei.loaders.CashflowLoader;
import quatatix.is.pei.model.CustomMarkerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CashflowFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CashflowFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CashflowFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cashflow>, OnChartValueSelectedListener {
    View rootView;
    List<Entry> entries;
    private String sKennitala;
    private String sToken;
    /**
     * Starts empty so the x-axis formatter and the error log in onLoadFinished can read it before
     * the first load finishes.
     */
    List<CashflowItem> dataMonths = new ArrayList<>();
    BarChart mChart;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param Kennitala Ssn of user
     * @return A new instance of fragment CashflowFragment.
     */
    public static CashflowFragment newInstance(String Kennitala, String Token) {
        CashflowFragment fragment = new CashflowFragment();
        Bundle args = new Bundle();
        args.putString("ssn", Kennitala);
        args.putString("token", Token);
        fragment.setArguments(args);
        return fragment;
    }

    public CashflowFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, sKennitala and sToken stay null and are still passed to the loader in
        // onCreateLoader.
        if (getArguments() != null) {
            sKennitala = getArguments().getString("ssn");
            sToken = getArguments().getString("token");

        }
        // Requires an attached activity; onCreate runs after onAttach, so getActivity() is set
        // here.
        getActivity().setTitle("Flæði");
        entries = new ArrayList<Entry>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashflow, container, false);
        try {
            mChart = (BarChart) rootView.findViewById(R.id.chart);
            CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.marker);
            mChart.getDescription().setEnabled(false);
            // scaling can now only be done on x- and y-axis separately
            mChart.setPinchZoom(false);
            // Per-bar values are not drawn once more than 60 are visible; setDrawValues(false) on
            // the data set hides them anyway.
            mChart.setMaxVisibleValueCount(60);
            mChart.setDrawBarShadow(false);
            mChart.setDrawGridBackground(false);
            mChart.setDragEnabled(true);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(false);
            // Centers each label between grid positions rather than under them.
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    try {
                        // Reads the field at draw time, so it follows the list replaced in
                        // onLoadFinished. The axis value is cast to an int index into dataMonths;
                        // an out-of-range index makes this return null.
                        return dataMonths.get((int) value).getDagsetning();
                    } catch (Exception e) {
                        return null;
                    }

                }

            });
            mChart.getAxisLeft().setDrawGridLines(false);

            mChart.getAxisRight().setDrawLabels(false);
            // Bars grow upward over 2500 ms when first shown.
            mChart.animateY(2500);
            mChart.setTouchEnabled(true);
            mChart.setMarker(mv);
            Legend legend = mChart.getLegend();
            legend.setEnabled(false);
            mChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return MainActivity.getAmountString(value);
                }
            });



            LoaderManager loaderManager = getLoaderManager();
            // The loader manager belongs to this fragment and ends with it. Restarting drops any
            // earlier loader with this id, so every new view starts a fresh load.
            loaderManager.restartLoader(MainActivity.LOADER_CASHFLOW, null, CashflowFragment.this);

        } catch (Exception e){
            // Setup errors are only logged; the inflated view is still returned, possibly with a
            // partly configured chart.
            Log.e(MainActivity.TAG, e.getMessage());
        }
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    @Override
    public Loader<Cashflow> onCreateLoader(int id, Bundle args) {
        return new CashflowLoader(getActivity(), sKennitala, sToken);
    }

    @Override
    public void onLoadFinished(Loader<Cashflow> loader, Cashflow data) {

        try {

            // Replaces the list the x-axis formatter indexes into.
            dataMonths = data.getMonthsData(-12, 12);
            ArrayList<BarEntry> values = new ArrayList<>();
            // A bar's x position is its month's index in dataMonths, which the x-axis labels read.
            // For totals 5, 0, 7, the bars sit at x = 0 and x = 2, and the zero month gets no bar.
            int iy = 0;
            for (CashflowItem item : dataMonths){
                if (item.getTotal() > 0) {
                    values.add(new BarEntry(iy, (float) item.getTotal(), item.getDagsetning()));
                }
                iy++;
            }

            // reuse the existing dataset if there is one, otherwise create it

            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0) {
                BarDataSet set = (BarDataSet) mChart.getData().getDataSetByIndex(0);
                set.setValues(values);
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            } else {
                BarDataSet set1 = new BarDataSet(values, "Reikningar");
                set1.setColors(new int[] { Color.GRAY });
                set1.setDrawValues(false);
                // create a data object with the datasets
                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                BarData barData = new BarData(dataSets);
                mChart.setData(barData);
                mChart.setFitBars(true);
                // At most 4 x units are shown at once; the rest are reached by dragging.
                mChart.setVisibleXRangeMaximum(4);
                // Forces exactly 5 labels, evenly spaced across the visible range.
                mChart.getXAxis().setLabelCount(5,true);
                if (dataMonths != null && dataMonths.size() > 0){
                    // Moves the left edge of the viewport to x = size - 1, scrolling toward the
                    // latest months. For 25 months, the left edge lands at x = 24.
                    mChart.moveViewToX(dataMonths.size() - 1);
                }

            }
            mChart.invalidate();

        } catch (Exception ex){
            // Errors while binding are logged with the month count, and the chart keeps its
            // previous data.
            Log.e(MainActivity.TAG, "Items count " + dataMonths.size());
            Log.e(MainActivity.TAG, ex.getMessage());
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.d(MainActivity.TAG, e.toString());
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onLoaderReset(Loader<Cashflow> loader) {

    }
}
