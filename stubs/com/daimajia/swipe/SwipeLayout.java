// Stand-in for com.daimajia.swipe.SwipeLayout (the AndroidSwipeLayout library, not served here): a
// small horizontal drag layout with only the members LockScreen calls. The last child is the surface
// that follows the finger; the view given to addDrag is pulled in beside it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {PullOut}

    public enum DragEdge {Left, Right}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Left;
    private View dragView;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut, the only mode: the dragged-in view moves beside the surface. */
    public void setShowMode(ShowMode mode) {
    }

    /**
     * Keeps only the last edge and view given, where the library keeps one drag view per edge.
     */
    public void addDrag(DragEdge edge, View child) {
        dragEdge = edge;
        dragView = child;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    /**
     * Ignored, as is bottom: this stub drags only horizontally, while the library also drags from
     * Top and Bottom edges.
     */
    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfOpening(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) startDragIfOpening(event);
                if (dragging) moveSurface(event.getX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release(event.getX() - downX);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startDragIfOpening(MotionEvent event) {
        float dx = event.getX() - downX;
        // A drag from the Left edge pulls the surface to the right, one from the Right edge to the
        // left.
        boolean towardOpen = dragEdge == DragEdge.Left ? dx > 0 && leftSwipeEnabled
                : dragEdge == DragEdge.Right && dx < 0 && rightSwipeEnabled;
        if (towardOpen && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            dragging = true;
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) listener.onStartOpen(this);
        }
    }

    private void moveSurface(float dx) {
        int width = getWidth();
        int left = (int) (dragEdge == DragEdge.Left ? Math.max(0, Math.min(dx, width))
                : Math.min(0, Math.max(dx, -width)));
        View surface = getChildAt(getChildCount() - 1);
        surface.setTranslationX(left);
        if (dragView != null && dragView != surface) {
            dragView.setTranslationX(dragEdge == DragEdge.Left ? left - width : left + width);
        }
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) listener.onUpdate(this, left, 0);
    }

    private void release(float dx) {
        // Passes the drag distance in pixels as xvel, where the library passes the release
        // velocity.
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) listener.onHandRelease(this, dx, 0);
        // Past half the width the layout opens fully, otherwise it springs back closed.
        boolean open = Math.abs(dx) > getWidth() / 2f;
        if (!open) {
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) listener.onStartClose(this);
        }
        // Jumps straight to the open or closed position, where the library animates there.
        moveSurface(open ? Math.signum(dx) * getWidth() : 0);
        for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
            if (open) listener.onOpen(this);
            else listener.onClose(this);
        }
    }
}
