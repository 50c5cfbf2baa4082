/*
 * Read-only values that Gson fills from one hourly entry; Currently reuses them for the present
 * conditions. Field names must match the JSON keys exactly, since nothing renames them. Keys
 * missing from an answer leave numbers at 0 and strings null, so a missing precipProbability shows
 * as 0% rather than unknown. windBearing and uvIndex are ints, so Gson needs whole numbers there;
 * a decimal such as 180.5 makes parsing fail.
 */
package com.solterio.weather.forecast.weather.models.weather;

import java.io.Serializable;

/**
 * One hour of a forecast. time is in unix seconds; temperatures in Fahrenheit, wind in mph,
 * precipitation in inches per hour, pressure in hPa; humidity, cloud cover and probability 0..1.
 */
public class DataHour implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    /**
     * A value of 0.35 means 35%; HourlyAdapter2 multiplies it by 100 and rounds.
     */
    private double precipProbability;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
