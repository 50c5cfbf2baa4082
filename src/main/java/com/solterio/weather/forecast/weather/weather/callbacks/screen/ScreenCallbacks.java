/*
 * Screen power, unlock and clock callbacks; CardIds.screenStateHelper calls updateTime.
 */
package com.solterio.weather.forecast.weather.weather.callbacks.screen;

public interface ScreenCallbacks {
    void onScreenOn();

    void onScreenOff();

    void onUnlockReady();

    void updateTime();
}
