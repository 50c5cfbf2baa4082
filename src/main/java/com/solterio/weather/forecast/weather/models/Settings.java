/*
 * Serializable set of display and notification flags; BaseApplication writes the time format,
 * temperature and distance defaults from it to preferences on first start.
 */
package com.solterio.weather.forecast.weather.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

}
