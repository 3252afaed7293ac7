// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting), which is not served here: only the
// members the app calls. A plain view that draws the bars of the data it is given, each bar's icon
// above it and the x-axis labels below, scaled to the axes' bounds.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private BarData data;
    private boolean touchEnabled = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored only: this view handles no touches, so there is no drag, zoom or highlight either
     * way.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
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

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    /** Bars are drawn at their full height at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null)
            return;
        float minX = xAxis.mAxisMinimum, maxX = xAxis.mAxisMaximum;
        // With no bounds set, y runs from 0 to 100 here, where the library fits the axis to the
        // data's range; only the left axis scales the bars, and the right axis, grid lines, label
        // count and zero line have no effect.
        float minY = Float.isNaN(axisLeft.mAxisMinimum) ? 0f : axisLeft.mAxisMinimum;
        float maxY = Float.isNaN(axisLeft.mAxisMaximum) ? 100f : axisLeft.mAxisMaximum;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getValues()) {
                minX = Float.isNaN(minX) ? entry.getX() - 0.5f : Math.min(minX, entry.getX() - 0.5f);
                maxX = Float.isNaN(maxX) ? entry.getX() + 0.5f : Math.max(maxX, entry.getX() + 0.5f);
            }
        }
        if (Float.isNaN(minX))
            return;
        float textSize = 12 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft(), top = getPaddingTop() + textSize;
        float width = getWidth() - getPaddingRight() - left;
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float unit = width / (maxX - minX);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getValues()) {
                float centre = left + (entry.getX() - minX) * unit;
                float barTop = bottom - (bottom - top) * (entry.getY() - minY) / (maxY - minY);
                paint.setColor(set.getColor());
                // Bars fill 0.8 of each x unit, where the library's default bar width is 0.85.
                canvas.drawRect(centre - unit * 0.4f, barTop, centre + unit * 0.4f, bottom, paint);
                Drawable icon = entry.getIcon();
                if (icon != null) {
                    int half = (int) Math.min(unit * 0.4f, textSize);
                    icon.setBounds((int) centre - half, (int) barTop - 2 * half, (int) centre + half, (int) barTop);
                    icon.draw(canvas);
                }
                // Labels go below the bars at each entry's x, whatever the XAxis position is set
                // to.
                if (xAxis.isEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX()), centre, bottom + textSize * 1.2f, paint);
                }
            }
        }
    }
}
