// Stand-in for MPAndroidChart's bar data set: keeps its entries and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private int[] colors = { Color.GRAY };

    public BarDataSet(List<BarEntry> values, String label) {
        // The label is dropped; MPAndroidChart keeps it for the legend.
        this.values = values;
    }

    public List<BarEntry> getValues() { return values; }
    public void setValues(List<BarEntry> values) { this.values = values; }
    public int[] getColors() { return colors; }
    public void setColors(int[] colors) { this.colors = colors; }
    public void setDrawValues(boolean enabled) { }
}
