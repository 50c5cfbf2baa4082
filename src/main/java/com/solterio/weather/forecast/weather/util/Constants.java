/*
 * Holds app-wide constants; here one enum naming the screens.
 */
package com.solterio.weather.forecast.weather.util;

public class Constants {

    /**
     * Screens the navigation drawer asks its listener to show.
     */
    public enum ScreenType {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
