package com.solterio.weather.forecast.weather.service;

public class AlarmService {
}
