package com.solterio.weather.forecast.weather.weather.callbacks.activity;

public interface ActivityCallbacks {
}
