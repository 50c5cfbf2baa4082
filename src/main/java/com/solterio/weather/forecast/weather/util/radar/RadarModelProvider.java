/*
 * Builds the temperature legend rows as a new list on every call.
 */
package com.solterio.weather.forecast.weather.util.radar;

import com.solterio.weather.forecast.weather.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature scale beside the radar: 31 bands of 3 °C from -35 °C up to 58 °C, coldest first,
 * one row each (TemperatureChartAdapter colours rows 0 to 30).
 */
public class RadarModelProvider {

    public static List<RadarModel> getRadarModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            // Row i gets (-35 + 3i, -32 + 3i): row 0 is (-35, -32), row 30 is (55, 58).
            models.add(new RadarModel(-35 + 3 * i, -32 + 3 * i));
        }
        return models;
    }
}
