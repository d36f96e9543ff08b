/* Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves. The real library
 * is a whole chart renderer; this is a plain View that keeps what it is given (getData(), getXAxis(), ...
 * so a test can read the series back) and draws it simply with Canvas: axis lines, optional grid lines and
 * labels, each line series with optional circles and value texts, and the legend. Only line data is
 * supported (all ChartsView uses); touch, zoom and drag are not implemented, their setters do nothing. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setter here only stores its value and calls invalidate(), and onDraw works out the plot
 * area, axis ranges and label steps from scratch on every pass; the library instead recalculates
 * axis ranges when data is set.
 */
public class CombinedChart extends View {
    /** Order in which the kinds of data are drawn (only LINE data exists in this stand-in). */
    public enum DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private CombinedData data;
    private String description = "Description";
    /**
     * The grid background is on by default in this stub, while the library's charts start with it
     * off; both fill it with the same light grey.
     */
    private boolean drawGridBackground = true;
    private float phase = 1f;
    private ValueAnimator animator;

    public CombinedChart(Context context) {
        this(context, null);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    public CombinedData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /**
     * Bar settings are ignored here because the stub draws no bars; in the library they change how
     * bar data is drawn and highlighted.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    /**
     * The order is ignored, because only line data is drawn; the library uses it to order its
     * renderers.
     */
    public void setDrawOrder(DrawOrder[] order) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Animates the series in along the x axis over the given milliseconds. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phase = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        List<LineDataSet> sets = new ArrayList<LineDataSet>();
        LineData lineData = data == null ? null : data.getLineData();
        if (lineData != null) {
            sets.addAll(lineData.getDataSets());
        }
        float labelSize = 10 * dp;
        float left = getPaddingLeft() + (axisLeft.isDrawLabelsEnabled() ? 36 * dp : 8 * dp);
        float right = getWidth() - getPaddingRight() - (axisRight.isDrawLabelsEnabled() ? 36 * dp : 8 * dp);
        float top = getPaddingTop() + 8 * dp + (legend.isEnabled() && !sets.isEmpty() ? 16 * dp : 0);
        float bottom = getHeight() - getPaddingBottom() - 8 * dp;
        boolean xLabelsBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.isDrawLabelsEnabled()) {
            if (xLabelsBottom) {
                bottom -= 14 * dp;
            } else {
                top += 14 * dp;
            }
        }
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // x range
        float xMin = xAxis.getAxisMinimum() != null ? xAxis.getAxisMinimum() : (data == null ? 0 : data.getXMin());
        float xMax = xAxis.getAxisMaximum() != null ? xAxis.getAxisMaximum() : (data == null ? 1 : data.getXMax());
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        float[] leftRange = yRange(axisLeft, sets);
        float[] rightRange = yRange(axisRight, sets);

        paint.setTextSize(labelSize);
        paint.setStrokeWidth(Math.max(1f, dp / 2));
        // x grid lines and labels
        float xStep = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : niceStep((xMax - xMin) / 6);
        if ((xMax - xMin) / xStep > 200) {
            xStep = niceStep((xMax - xMin) / 6);
        }
        for (float x = (float) Math.ceil(xMin / xStep) * xStep; x <= xMax + xStep / 1000; x += xStep) {
            float px = left + (x - xMin) / (xMax - xMin) * (right - left);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, top, px, bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(format(x), px, xLabelsBottom ? bottom + 12 * dp : top - 4 * dp, paint);
            }
        }
        // y grid lines and labels, 5 divisions per axis
        drawYAxis(canvas, axisLeft, leftRange, left, right, top, bottom, dp, true);
        drawYAxis(canvas, axisRight, rightRange, left, right, top, bottom, dp, false);
        // axis lines
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, top, left, bottom, paint);
        float axisY = xLabelsBottom ? bottom : top;
        canvas.drawLine(left, axisY, right, axisY, paint);

        // series
        canvas.save();
        canvas.clipRect(left - 6 * dp, top - 20 * dp, right + 6 * dp, bottom + 6 * dp);
        for (LineDataSet set : sets) {
            float[] r = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            List<Entry> entries = set.getEntries();
            int count = (int) Math.ceil(entries.size() * phase);
            path.reset();
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - r[0]) / (r[1] - r[0]) * (bottom - top);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = entries.get(i);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - r[0]) / (r[1] - r[0]) * (bottom - top);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, 4 * dp, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(set.getValueTextSize() * dp);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(e.getY()), px, py - 6 * dp, paint);
                }
            }
        }
        canvas.restore();

        // legend and description
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(labelSize);
        // The legend is drawn as one row above the plot, starting at its left edge, whereas the
        // library's default legend sits at the bottom left.
        if (legend.isEnabled()) {
            float lx = left;
            for (LineDataSet set : sets) {
                paint.setColor(set.getColor());
                canvas.drawRect(lx, getPaddingTop() + 4 * dp, lx + 8 * dp, getPaddingTop() + 12 * dp, paint);
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.LEFT);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, lx + 11 * dp, getPaddingTop() + 12 * dp, paint);
                lx += 20 * dp + paint.measureText(label);
            }
        }
        if (!TextUtils.isEmpty(description)) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * dp,
                    getHeight() - getPaddingBottom() - 4 * dp, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float left, float right, float top,
                           float bottom, float dp, boolean isLeft) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(Math.max(1f, dp / 2));
        // Labels sit at even fifths of the range, so they can be uneven numbers, while the library
        // rounds the label interval to a readable step.
        for (int i = 0; i <= 5; i++) {
            float value = range[0] + (range[1] - range[0]) * i / 5;
            float py = bottom - (bottom - top) * i / 5;
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, py, right, py, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(format(value), isLeft ? left - 4 * dp : right + 4 * dp, py + 4 * dp, paint);
            }
        }
    }

    /** {min, max} of an axis: its fixed bounds, else the values of the series plotted against it. */
    private static float[] yRange(YAxis axis, List<LineDataSet> sets) {
        boolean found = false;
        float min = 0, max = 0;
        YAxis.AxisDependency side = axis.getAxisDependency();
        for (LineDataSet set : sets) {
            if (set.getAxisDependency() != side) {
                continue;
            }
            for (Entry e : set.getEntries()) {
                if (!found) {
                    min = max = e.getY();
                    found = true;
                } else {
                    min = Math.min(min, e.getY());
                    max = Math.max(max, e.getY());
                }
            }
        }
        if (axis.getAxisMinimum() != null) {
            min = axis.getAxisMinimum();
        }
        if (axis.getAxisMaximum() != null) {
            max = axis.getAxisMaximum();
        } else {
            // Only the top gets 10% of headroom here, while the library by default pads both the
            // top and the bottom of a y axis by 10% of the data range.
            max += (max - min) * 0.1f;
        }
        if (max <= min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    private static float niceStep(float raw) {
        if (raw <= 0 || Float.isNaN(raw) || Float.isInfinite(raw)) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / magnitude;
        double step = n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10;
        return (float) (step * magnitude);
    }

    private static String format(float v) {
        if (Math.abs(v - Math.round(v)) < 0.0001f) {
            return String.valueOf(Math.round(v));
        }
        return String.format(java.util.Locale.US, "%.2f", v);
    }
}
