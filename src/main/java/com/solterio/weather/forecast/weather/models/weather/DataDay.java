/*
 * Read-only values that Gson fills from one day entry, so the field names must equal the JSON
 * keys. Keys absent from an answer leave 0 or null; a missing temperatureMin therefore reads as 0
 * Fahrenheit, not as unknown. Times need multiplying by 1000 before millisecond date code uses
 * them.
 */
package com.solterio.weather.forecast.weather.models.weather;

import java.io.Serializable;

/**
 * One day of a forecast. Times are unix seconds; temperatures in Fahrenheit, pressure in hPa.
 */
public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    private double temperatureMin;
    private double temperatureMax;
    private double pressure;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getPressure() {
        return pressure;
    }
}
