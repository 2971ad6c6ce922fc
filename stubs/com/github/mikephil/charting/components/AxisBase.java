// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// an axis; it draws nothing, so its label formatter and styling go unused.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public void setValueFormatter(ValueFormatter formatter) { }
    public void setGridColor(int color) { }
    public void setDrawLabels(boolean enabled) { }
}
