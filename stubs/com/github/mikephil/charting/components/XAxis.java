// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// the chart's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
