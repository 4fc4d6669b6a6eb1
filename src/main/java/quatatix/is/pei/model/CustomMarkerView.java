/*
 * Fills its one TextView, found as tvContent in the layout passed to the constructor. The text is
 * the entry's y value formatted by MainActivity.getAmountString, a line break, then the entry's
 * data object as text.
 */
package quatatix.is.pei.model;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import quatatix.is.pei.MainActivity;
import quatatix.is.pei.R;

/**
 * The cashflow chart's marker: the selected bar's amount and its month.
 */
public class CustomMarkerView extends MarkerView {

    private TextView tvContent;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The text is set before super.refreshContent, which measures and lays out the marker, so
        // the marker's size fits the new text.
        tvContent.setText(MainActivity.getAmountString(e.getY()) + "\n" + e.getData());
        super.refreshContent(e, highlight);
    }
}
