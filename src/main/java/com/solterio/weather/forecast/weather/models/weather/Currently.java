package com.solterio.weather.forecast.weather.models.weather;

/**
 * The "currently" object of a forecast: the same keys as an hour.
 */
public class Currently extends DataHour {
}
