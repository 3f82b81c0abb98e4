// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served): a view that
// keeps the data, axes and view settings it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private boolean pinchZoom;
    private boolean touchEnabled = true;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float viewX;
    private int animationMillis;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Only schedules a redraw; MPAndroidChart's BarChart also recomputes the data's value range,
     * the axes and the legend here.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Multiplies the zoom by scaleX and scaleY; x and y (the zoom centre) are not kept. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        this.scaleX *= scaleX;
        this.scaleY *= scaleY;
    }

    public void fitScreen() {
        scaleX = 1f;
        scaleY = 1f;
        viewX = 0f;
    }

    public float getZoomScaleX() {
        return scaleX;
    }

    public float getZoomScaleY() {
        return scaleY;
    }

    /** Remembers the x value the view was moved to. */
    public void moveViewToX(float x) {
        viewX = x;
    }

    public float getViewX() {
        return viewX;
    }

    /**
     * Only stores the duration; no animation runs, whereas MPAndroidChart animates the bars' y
     * values over that time.
     */
    public void animateY(int durationMillis) {
        animationMillis = durationMillis;
    }

    public int getAnimationMillis() {
        return animationMillis;
    }
}
