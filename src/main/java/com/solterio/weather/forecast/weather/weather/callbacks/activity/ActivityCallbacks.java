/*
 * The default is empty; CardIds.temperatureUnitListeners calls it.
 */
package com.solterio.weather.forecast.weather.weather.callbacks.activity;

/** Told when the temperature unit changes. */
public interface ActivityCallbacks {
    default void onTemperatureUnitChanged() {
    }
}
