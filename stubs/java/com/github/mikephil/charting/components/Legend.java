/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the chart legend.
 * CombinedChart draws the series labels top-right while it is enabled. */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    /** Turns the legend on or off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
