// Stand-in for MPAndroidChart's chart description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
