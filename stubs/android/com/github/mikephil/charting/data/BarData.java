// Stand-in for MPAndroidChart's bar data: keeps its data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() { return dataSets.size(); }
    public IBarDataSet getDataSetByIndex(int index) { return dataSets.get(index); }
    /**
     * Does nothing, unlike MPAndroidChart, which recalculates minimum and maximum.
     */
    public void notifyDataChanged() { }
}
