// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central):
// the chart's YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
