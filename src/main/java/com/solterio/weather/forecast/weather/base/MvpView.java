package com.solterio.weather.forecast.weather.base;

/**
 * Marker for the screens a BasePresenter talks to.
 */
public interface MvpView {
}
