/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: settings shared by
 * XAxis and YAxis; CombinedChart.onDraw reads them back. */
package com.github.mikephil.charting.components;

public class AxisBase {
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private Float axisMinimum;
    private Float axisMaximum;
    private float granularity;

    /** Draw grid lines. */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Draw axis labels. */
    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** Fixed axis minimum. */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** Fixed axis maximum. */
    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** Step between grid lines / labels (0 = automatic). */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** The fixed minimum, or null when it follows the data. */
    public Float getAxisMinimum() {
        // Null in this stub while unset; the library's getter returns a float, the bound in use.
        return axisMinimum;
    }

    /** The fixed maximum, or null when it follows the data. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public float getGranularity() {
        return granularity;
    }
}
