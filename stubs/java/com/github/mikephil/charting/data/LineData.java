/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the line series
 * of a chart. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();

    public LineData() {
    }

    /** Adds a series. */
    public void addDataSet(LineDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public List<LineDataSet> getDataSets() {
        // Read-only in this stub, unlike the library's list.
        return Collections.unmodifiableList(dataSets);
    }
}
