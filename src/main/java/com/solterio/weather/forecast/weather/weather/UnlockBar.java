package com.solterio.weather.forecast.weather.weather;

public class UnlockBar extends android.widget.FrameLayout {
}
