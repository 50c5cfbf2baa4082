/*
 * Draws its own picture transform every frame instead of letting the scale type place it. onDraw
 * turns elapsed uptime into a progress value, builds a matrix that covers the view and zooms up to
 * EXTRA_ZOOM further, shifts the picture sideways in step, then schedules the next frame. The
 * animation clock starts on the first frame that has a picture.
 */
package com.solterio.weather.forecast.weather.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills itself with its picture and slowly zooms in while panning from the left
 * edge to the right, then back, each way taking PASS_MILLIS.
 */
public class KenBurnsView extends ImageView {
    private static final long PASS_MILLIS = 20000L;
    private static final float EXTRA_ZOOM = 0.2f;
    private final Matrix pictureMatrix = new Matrix();
    /**
     * -1 until the first animated frame sets it; never reset, so a new picture carries on
     * mid-cycle.
     */
    private long startTime = -1;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX keeps the picture at its own size; onDraw places it.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable picture = getDrawable();
        // Without a picture, or with one that has no intrinsic size such as a plain colour,
        // ImageView draws normally and no further frames are scheduled.
        if (picture == null || picture.getIntrinsicWidth() <= 0 || picture.getIntrinsicHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) startTime = now;
        // progress runs 0 to 1 and back to 0 over two passes.
        float progress = ((now - startTime) % (2 * PASS_MILLIS)) / (float) PASS_MILLIS;
        // Example: 30 s in gives 30000 % 40000 / 20000 = 1.5, folded to 0.5, halfway back.
        if (progress > 1f) progress = 2f - progress;
        // The larger of the two ratios makes the picture cover both sides; progress then adds up
        // to 20 percent more zoom.
        float scale = Math.max(getWidth() / (float) picture.getIntrinsicWidth(),
                getHeight() / (float) picture.getIntrinsicHeight()) * (1f + EXTRA_ZOOM * progress);
        pictureMatrix.setScale(scale, scale);
        // The horizontal overflow is zero or negative, so x runs from 0 to it as progress goes
        // from 0 to 1, showing the left edge and then the right; y stays centred.
        pictureMatrix.postTranslate((getWidth() - picture.getIntrinsicWidth() * scale) * progress,
                (getHeight() - picture.getIntrinsicHeight() * scale) / 2f);
        canvas.save();
        canvas.concat(pictureMatrix);
        picture.draw(canvas);
        canvas.restore();
        // Asks for the next frame every time, so the view keeps redrawing for as long as it is
        // drawn.
        postInvalidateOnAnimation();
    }
}
