/*
 * Holds temperature and wind speed units as strings, defaulting to "C" and "Kmh" when the
 * no-argument constructor is used.
 */
package com.solterio.weather.forecast.weather.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
