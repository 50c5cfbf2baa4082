package com.solterio.weather.forecast.weather.weather;

public class WeatherController {
}
