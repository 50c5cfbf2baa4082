package com.daimajia.swipe;

public class SwipeLayout extends android.widget.FrameLayout {
}
