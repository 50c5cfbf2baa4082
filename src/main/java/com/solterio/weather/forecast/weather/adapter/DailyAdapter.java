package com.solterio.weather.forecast.weather.adapter;

public class DailyAdapter {
}
