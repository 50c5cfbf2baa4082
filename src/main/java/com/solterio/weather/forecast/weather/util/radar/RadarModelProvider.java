package com.solterio.weather.forecast.weather.util.radar;

public class RadarModelProvider {
}
