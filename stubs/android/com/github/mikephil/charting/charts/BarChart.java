// Stand-in for MPAndroidChart's BarChart, which no registry here serves: a View that keeps
// the data, axes and marker it is given, takes the other settings and draws each entry as a
// solid bar in its data set's colour, side by side, as high as its share of the largest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private BarData data;
    private MarkerView marker;
    private final Paint paint = new Paint();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public BarData getData() { return data; }
    public void setData(BarData data) { this.data = data; }
    /**
     * Does nothing here, while MPAndroidChart recomputes the data's value ranges.
     */
    public void notifyDataSetChanged() { }

    public MarkerView getMarker() { return marker; }
    /**
     * The marker is only kept; no selection ever shows it, unlike MPAndroidChart.
     */
    public void setMarker(MarkerView marker) { this.marker = marker; }

    /**
     * These settings and animateY are ignored: no zoom, drag, touch or animation, unlike
     * MPAndroidChart.
     */
    public void setVisibleXRangeMaximum(float range) { }
    public void moveViewToX(float x) { }
    public void setPinchZoom(boolean enabled) { }
    public void setMaxVisibleValueCount(int count) { }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawGridBackground(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { }
    public void setFitBars(boolean enabled) { }
    public void animateY(int durationMillis) { }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws a blank view, where MPAndroidChart shows its no-data text.
        if (data == null) return;
        int count = 0;
        float max = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            for (BarEntry entry : ((BarDataSet) data.getDataSetByIndex(s)).getValues()) {
                count++;
                max = Math.max(max, entry.getY());
            }
        }
        if (max <= 0) return;
        float width = getWidth() / (float) count;
        int bar = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(s);
            int[] colors = set.getColors();
            for (int i = 0; i < set.getValues().size(); i++, bar++) {
                paint.setColor(colors[i % colors.length]);
                float top = getHeight() * (1 - set.getValues().get(i).getY() / max);
                canvas.drawRect(bar * width + width / 10, top, (bar + 1) * width - width / 10, getHeight(), paint);
            }
        }
    }
}
