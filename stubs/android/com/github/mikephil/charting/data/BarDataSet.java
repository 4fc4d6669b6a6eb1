// Stand-in for MPAndroidChart's bar data set: keeps its entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
    }

    public List<BarEntry> getValues() { return values; }
    public void setValues(List<BarEntry> values) { this.values = values; }
    public void setColors(int[] colors) { }
    public void setDrawValues(boolean enabled) { }
}
