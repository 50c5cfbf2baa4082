/*
 * Callback that receives the radar type picked by the user.
 */
package com.solterio.weather.forecast.weather.activities.radar;

import com.solterio.weather.forecast.weather.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
