/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the data of a
 * CombinedChart; only line data is supported, as ChartsView uses only that. */
package com.github.mikephil.charting.data;

public class CombinedData {
    private LineData lineData;

    public CombinedData() {
    }

    /** Sets the line data. */
    public void setData(LineData data) {
        this.lineData = data;
    }

    public LineData getLineData() {
        return lineData;
    }

    /** Largest x of all entries (0 when there are none). */
    public float getXMax() {
        return extreme(true, true);
    }

    public float getXMin() {
        return extreme(true, false);
    }

    private float extreme(boolean x, boolean max) {
        boolean found = false;
        float result = 0f;
        if (lineData != null) {
            for (LineDataSet set : lineData.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    float v = x ? e.getX() : e.getY();
                    if (!found || (max ? v > result : v < result)) {
                        result = v;
                        found = true;
                    }
                }
            }
        }
        return result;
    }
}
