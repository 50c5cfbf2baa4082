/*
 * Abstract FrameLayout base; the constructor does not call initView, so each subclass decides when
 * it runs.
 */
package com.solterio.weather.forecast.weather.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layout the radar menus extend; subclasses inflate their content and bind it in initView().
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        super(context);
    }

    protected abstract void initView();
}
