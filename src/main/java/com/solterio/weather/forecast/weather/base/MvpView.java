package com.solterio.weather.forecast.weather.base;

public interface MvpView {
}
