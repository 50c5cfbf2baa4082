package com.solterio.weather.forecast.weather.weather.callbacks.update;

/** onRefreshStarted: the time format changed; onUpdateComplete: the clock ticked. */
public interface UpdateCallbacks {
    void onRefreshStarted();

    void onUpdateComplete();
}
