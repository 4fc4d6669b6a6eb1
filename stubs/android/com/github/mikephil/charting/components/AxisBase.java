// Stand-in for MPAndroidChart's axis: keeps its label formatter, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter;

    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }
    /**
     * Ignored here, as are the three switches below, unlike MPAndroidChart.
     */
    public void setLabelCount(int count, boolean force) { }

    public void setDrawGridLines(boolean enabled) { }
    public void setDrawLabels(boolean enabled) { }
    public void setCenterAxisLabels(boolean enabled) { }
}
