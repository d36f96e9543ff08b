/*
 * Draws a static, non-interactive line chart through MPAndroidChart's CombinedChart, with one
 * point per ChartItem value. items and itemCount describe the data together. initChart rebuilds
 * the whole chart from them and runs at construction, after setData(List) and after setItemcount.
 * With no data supplied, the chart shows itemCount placeholder points that all have the value
 * zero.
 */
package com.allerel.buyer.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class ChartsView extends CombinedChart {
    /**
     * Number of points plotted. buildLineData reads exactly this many entries from items.
     */
    private int itemCount = 7;
    /**
     * Field initializers run in order, so itemCount is already 7 here and the default list holds 7
     * placeholders.
     */
    public List<? extends ChartItem> items = getDefaultData();

    public ChartsView(Context context) {
        this(context, null);
    }

    public ChartsView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ChartsView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.initChart();
    }

    /**
     * A non-null list sets both items and itemCount. A null list keeps the current itemCount and
     * refills items with that many placeholders.
     */
    public void setData(List<? extends ChartItem> list) {
        if (list != null) {
            this.items = list;
            this.itemCount = list.size();
        } else {
            this.items = this.getDefaultData();
        }
        this.initChart();
    }

    private ArrayList getDefaultData() {
        ArrayList placeholders = new ArrayList();
        for (int i = 0; i < this.itemCount; ++i) {
            placeholders.add(new SimpleItem());
        }
        return placeholders;
    }

    private void initChart() {
        this.setDescription("");
        this.setDrawGridBackground(false);
        this.setDrawBarShadow(false);
        this.setHighlightFullBarEnabled(false);
        this.setScaleEnabled(false);
        this.setTouchEnabled(false);
        this.setDragEnabled(false);
        // Bars are drawn first and lines last, so a line would sit on top; only line data is ever
        // set here.
        this.setDrawOrder(new DrawOrder[]{DrawOrder.BAR, DrawOrder.BUBBLE, DrawOrder.CANDLE, DrawOrder.LINE, DrawOrder.SCATTER});
        this.getLegend().setEnabled(false);
        YAxis axisRight = this.getAxisRight();
        axisRight.setDrawGridLines(false);
        axisRight.setDrawLabels(false);
        axisRight.setAxisMinimum(0.0f);
        YAxis axisLeft = this.getAxisLeft();
        axisLeft.setDrawGridLines(false);
        axisLeft.setAxisMinimum(0.0f);
        XAxis xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis starts at 0 and point i sits at i + 0.5, centred in a unit-wide slot. The
        // maximum pads 0.25 past the last point: with 7 items the points run from 0.5 to 6.5 and
        // the axis ends at 6.75.
        xAxis.setAxisMinimum(0.0f);
        xAxis.setGranularity(1.0f);
        xAxis.setDrawLabels(false);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(this.buildLineData());
        xAxis.setAxisMaximum(combinedData.getXMax() + 0.25f);
        this.setData(combinedData);
        // Runs on every rebuild, so each data change replays a one-second sweep along x.
        this.animateX(1000);
    }

    private LineData buildLineData() {
        LineData lineData = new LineData();
        ArrayList<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < this.itemCount; ++i) {
            entries.add(new Entry(0.5f + i, (float)this.items.get(i).getValue()));
        }
        LineDataSet dataSet = new LineDataSet(entries, "Line DataSet");
        dataSet.setColor(Color.parseColor("#c11628"));
        dataSet.setLineWidth(1.0f);
        dataSet.setDrawCircles(false);
        dataSet.setCircleColor(Color.parseColor("#c11628"));
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10.0f);
        dataSet.setValueTextColor(Color.parseColor("#c11628"));
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineData.addDataSet(dataSet);
        return lineData;
    }

    /**
     * Replaces the current items with zero placeholders of the new length, which discards any real
     * data.
     */
    public void setItemcount(int itemCount) {
        this.itemCount = itemCount;
        this.setData(this.getDefaultData());
    }

    public int getItemcount() {
        return this.itemCount;
    }

    /**
     * Supplies the y value of one chart point.
     */
    public static interface ChartItem {
        public double getValue();
    }

    /**
     * Placeholder whose value is always zero.
     */
    private class SimpleItem
    implements ChartItem {
        private SimpleItem() {
        }

        @Override
        public double getValue() {
            return 0.0;
        }
    }

}
