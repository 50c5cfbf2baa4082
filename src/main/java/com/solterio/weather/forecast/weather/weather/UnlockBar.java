/*
 * A FrameLayout holding one thumb view it creates itself and slides with translationX. Touch
 * handling keeps the thumb between 0 and getSlideEnd, the width left inside the padding once the
 * thumb is placed. reset puts the thumb back and runs after every release or cancel.
 */
package com.solterio.weather.forecast.weather.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bgrealtimeforecast.weather.R;

/**
 * Slide-to-unlock bar. A drag that starts on the thumb moves it along the bar; released at the end
 * it fires onUnlock, released anywhere else it goes back to the start.
 */
public class UnlockBar extends FrameLayout {

    public interface UnlockListener {
        void onUnlock();
    }

    private final View thumb;
    private UnlockListener unlockListener;
    private float touchOffset;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new View(context);
        thumb.setBackgroundResource(R.drawable.ic_lock_unlock_thumb);
        // START gravity places the thumb at the left padding; translationX then moves it from
        // there.
        addView(thumb, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setOnUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void reset() {
        thumb.setTranslationX(0);
    }

    private float getSlideEnd() {
        // Zero when the bar is no wider than the thumb or not yet laid out, so the thumb cannot
        // move and any release unlocks.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float thumbLeft = thumb.getLeft() + thumb.getTranslationX();
                // Keeps the finger's grip point on the thumb, so the thumb does not jump to put
                // its left edge under the finger.
                touchOffset = event.getX() - thumb.getTranslationX();
                // Only a touch on the thumb starts a slide.
                return event.getX() >= thumbLeft && event.getX() <= thumbLeft + thumb.getWidth();
            case MotionEvent.ACTION_MOVE:
                // Example: a touch at 40 with translation 0 gives offset 40; moving to 140 sets
                // translation 100, clamped between 0 and the slide end.
                thumb.setTranslationX(Math.max(0, Math.min(event.getX() - touchOffset, getSlideEnd())));
                return true;
            case MotionEvent.ACTION_UP:
                // The clamp can bring the thumb exactly to the end, so >= is met there; stopping
                // even a pixel short resets without unlocking.
                if (thumb.getTranslationX() >= getSlideEnd() && unlockListener != null) {
                    unlockListener.onUnlock();
                }
                // Runs after onUnlock too, so the thumb starts at the beginning if the bar is
                // shown again.
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
