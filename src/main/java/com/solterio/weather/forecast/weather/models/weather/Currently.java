package com.solterio.weather.forecast.weather.models.weather;

public class Currently {
}
