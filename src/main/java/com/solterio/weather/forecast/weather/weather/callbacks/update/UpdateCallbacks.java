/*
 * Both are abstract; CardIds.timeFormatListeners calls only onTimeFormatChanged.
 */
package com.solterio.weather.forecast.weather.weather.callbacks.update;

/** Told when the time format changes (onTimeFormatChanged) and when the clock ticks (updateTime). */
public interface UpdateCallbacks {
    void onTimeFormatChanged();

    void updateTime();
}
