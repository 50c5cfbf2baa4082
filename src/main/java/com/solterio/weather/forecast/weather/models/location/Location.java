package com.solterio.weather.forecast.weather.models.location;

public class Location {
}
