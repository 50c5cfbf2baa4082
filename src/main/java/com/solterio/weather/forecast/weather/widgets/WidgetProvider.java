package com.solterio.weather.forecast.weather.widgets;

public class WidgetProvider extends WidgetProviderTrans {
}
