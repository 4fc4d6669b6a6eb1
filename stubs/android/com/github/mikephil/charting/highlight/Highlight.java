// Stand-in for MPAndroidChart's highlight, the selected value; the chart stand-in makes none.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
