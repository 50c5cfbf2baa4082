/*
 * Draws a row of page dots for a ViewPager and redraws when the selected page changes.
 * setViewPager moves the listener from any old pager to the new one and requests layout, since the
 * page count sets the measured width. onMeasure and onDraw both read the count from the adapter
 * each time, so nothing is cached.
 */
package com.solterio.weather.forecast.weather.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager, a dot's diameter apart; the current page's dot is filled, the
 * others are rings.
 */
public class CirclePageIndicatorLockScreen extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius = 5f;
    private ViewPager viewPager;
    /**
     * A single listener instance, so the same object can be removed from the previous pager.
     */
    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // The measured size depends on the radius, so a new layout pass is needed.
        requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching first stops an old pager from redrawing this view once replaced; the new pager
        // must be non-null.
        if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(pageListener);
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages. Adapter changes show on the next measure or
        // draw, but this view is not told of them.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot takes two diameters, less the gap after the last one; one more radius leaves
        // room for the ring's stroke.
        int width = (int) Math.ceil(Math.max(0, count * 4 * radius - 2 * radius) + radius) + getPaddingLeft() + getPaddingRight();
        // Three radii: one diameter plus room for the stroke.
        int height = (int) Math.ceil(3 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) return;
        // Ring strokes are a third of the radius.
        paint.setStrokeWidth(radius / 3f);
        // The same row width as onMeasure without the spare radius; x centres the row in the
        // content area and lands on the first dot's centre.
        float rowWidth = count * 4 * radius - 2 * radius;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int page = 0; page < count; page++) {
            // The current item is read on every draw, so the filled dot always follows the pager.
            paint.setStyle(page == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            // Centres step 4 * radius apart, leaving one diameter of gap between dots.
            canvas.drawCircle(x + page * 4 * radius, y, radius, paint);
        }
    }
}
