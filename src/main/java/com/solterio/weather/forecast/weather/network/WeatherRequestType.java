/*
 * Request kinds passed to WeatherListener; WeatherFetcher appends the constant's name to its
 * request tags.
 */
package com.solterio.weather.forecast.weather.network;

public enum WeatherRequestType {
    ADDRESS_DETAILS, WEATHER_REQUEST, WEATHER_REQUEST_HOURLY, LOCATION_REQUEST, CURRENT_LOCATION_IP,
    LOCK_WEATHER, NOTIFI_WEATHER, WIDGET_WEATHER, NOTIFI_TEMP_WEATHER
}
