package com.solterio.weather.forecast.weather.base;

public class BaseLayout extends android.widget.FrameLayout {
}
