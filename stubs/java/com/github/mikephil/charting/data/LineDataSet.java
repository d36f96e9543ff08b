/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: one line series
 * with its style, read back by CombinedChart.onDraw. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;          // dp
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawValues = true;
    private float valueTextSize = 9f;      // dp
    private int valueTextColor = Color.BLACK;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    /** Line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Line width in dp. */
    public void setLineWidth(float width) {
        // Stored as given; the library caps the width at 10 dp.
        this.lineWidth = width;
    }

    /** Draw a circle on each point. */
    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    /** Circle colour. */
    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /** Draw each point's value as text. */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    /** Value text size in dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    /** Value text colour. */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /** The y axis the series is plotted against. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.axisDependency = dependency;
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
