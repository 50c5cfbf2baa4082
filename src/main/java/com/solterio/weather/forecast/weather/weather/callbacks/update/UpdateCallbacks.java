package com.solterio.weather.forecast.weather.weather.callbacks.update;

public interface UpdateCallbacks {
}
