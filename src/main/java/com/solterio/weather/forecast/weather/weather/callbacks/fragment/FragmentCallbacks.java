/*
 * The default is empty; CardIds.distanceUnitListeners calls it.
 */
package com.solterio.weather.forecast.weather.weather.callbacks.fragment;

/** Told when the distance unit changes. */
public interface FragmentCallbacks {
    default void onDistanceUnitChanged() {
    }
}
