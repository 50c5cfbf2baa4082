/*
 * The constructor neither stores nor reads the fragment, and the class has no fields or other
 * methods.
 */
package com.solterio.weather.forecast.weather.weather;

import com.solterio.weather.forecast.weather.fragments.BaseWeatherFragment;

/**
 * Built by every BaseWeatherFragment in onCreate; it does nothing further.
 */
public class WeatherController {

    public WeatherController(BaseWeatherFragment fragment) {
    }
}
