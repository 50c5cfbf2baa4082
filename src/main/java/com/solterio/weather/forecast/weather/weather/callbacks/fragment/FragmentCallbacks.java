package com.solterio.weather.forecast.weather.weather.callbacks.fragment;

public interface FragmentCallbacks {
}
