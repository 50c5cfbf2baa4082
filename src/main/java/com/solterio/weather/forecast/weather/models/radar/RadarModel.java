/*
 * Pairs a minimum and a maximum temperature as public int fields set by the constructor.
 */
package com.solterio.weather.forecast.weather.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
