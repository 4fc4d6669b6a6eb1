// Stand-in for MPAndroidChart's bar data set: keeps its entries, label and colours.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private final String label;
    private int[] colors;

    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<BarEntry> getValues() { return values; }
    public void setValues(List<BarEntry> values) { this.values = values; }
    public String getLabel() { return label; }
    public int[] getColors() { return colors; }
    public void setColors(int[] colors) { this.colors = colors; }
    public void setDrawValues(boolean enabled) { }
}
