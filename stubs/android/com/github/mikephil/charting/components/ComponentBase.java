// Stand-in for MPAndroidChart's chart parts (axes, legend, description): they can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) { }
}
