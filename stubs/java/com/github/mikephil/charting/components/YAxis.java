/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a y axis (the
 * chart has a left and a right one). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
