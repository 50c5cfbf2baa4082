/*
 * Callback through which a radar type row reports the type the user tapped.
 */
package com.solterio.weather.forecast.weather.activities.radar.menu;

import com.solterio.weather.forecast.weather.models.radar.RadarType;

public interface RadarTypeSelectListener {
    void onRadarTypeSelected(RadarType radarType);
}
