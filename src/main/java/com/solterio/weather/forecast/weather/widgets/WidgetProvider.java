/*
 * Overrides only the getServiceClass hook to name WidgetService; all other widget behaviour comes
 * unchanged from WidgetProviderTrans.
 */
package com.solterio.weather.forecast.weather.widgets;

import com.solterio.weather.forecast.weather.service.WidgetService;

/**
 * The plain widget: WidgetProviderTrans's drawing and actions, refreshed by WidgetService.
 */
public class WidgetProvider extends WidgetProviderTrans {
    @Override
    protected Class<?> getServiceClass() {
        return WidgetService.class;
    }
}
