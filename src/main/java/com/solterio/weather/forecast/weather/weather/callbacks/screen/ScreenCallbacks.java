package com.solterio.weather.forecast.weather.weather.callbacks.screen;

public interface ScreenCallbacks {
}
