package com.solterio.weather.forecast.weather.weather;

public class CirclePageIndicatorLockScreen extends android.view.View {
}
