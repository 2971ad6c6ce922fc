// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// the styling of a chart part (kept nowhere: nothing is drawn).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setTextColor(int color) { }
}
