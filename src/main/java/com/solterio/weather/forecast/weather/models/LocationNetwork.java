package com.solterio.weather.forecast.weather.models;

public class LocationNetwork {
}
