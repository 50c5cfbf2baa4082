/*
 * Callback pair through which LocationDetector and WeatherFetcher deliver raw response text or an
 * error; each of their error calls passes -101 as errorMessageResource.
 */
package com.solterio.weather.forecast.weather.network;

public interface WeatherListener {
    void onWeatherResult(WeatherRequestType requestType, String responseString, String responseTag);

    void onWeatherError(WeatherRequestType requestType, int errorMessageResource, String message);
}
