package com.solterio.weather.forecast.weather.weather;

public interface OnItemTouchListener {
}
