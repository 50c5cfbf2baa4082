package com.solterio.weather.forecast.weather.base;

public class BasePresenter<V extends MvpView> {
}
