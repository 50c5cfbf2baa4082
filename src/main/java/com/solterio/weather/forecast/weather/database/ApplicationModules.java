package com.solterio.weather.forecast.weather.database;

public class ApplicationModules {
}
