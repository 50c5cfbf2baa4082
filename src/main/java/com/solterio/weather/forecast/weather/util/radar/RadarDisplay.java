/*
 * Describes the radar layers and resolves a stored layer name to one of them. Each constant pairs
 * the overlay name put in the radar URL with its title string and two menu icons, normal and
 * active. widthDp and heightDp are read by RadarTypeProvider for both the URL and the framing
 * page.
 */
package com.solterio.weather.forecast.weather.util.radar;

import android.content.Context;

import com.bgrealtimeforecast.weather.R;

/**
 * Map size in dp that the radar page is built for, and the radar layers. A stored type is the
 * layer's name; an empty or unknown one means the first layer.
 */
public class RadarDisplay {
    /**
     * Mutable statics: a new value applies to every radar URL built afterwards.
     */
    public static int widthDp = 360;
    public static int heightDp = 560;

    public enum RadarLayerType {
        RAIN("rain", R.string.radar_layer_rain, R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active),
        WIND("wind", R.string.radar_layer_wind, R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active),
        TEMPERATURE("temp", R.string.radar_layer_temperature, R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active),
        CLOUDS("clouds", R.string.radar_layer_clouds, R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active),
        PRESSURE("pressure", R.string.radar_layer_pressure, R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active),
        WAVES("waves", R.string.radar_layer_waves, R.drawable.ic_radar_waves, R.drawable.ic_radar_waves_active);

        // The overlay name the radar page takes
        public final String overlay;
        public final int title;
        public final int icon;
        public final int iconActive;

        RadarLayerType(String overlay, int title, int icon, int iconActive) {
            this.overlay = overlay;
            this.title = title;
            this.icon = icon;
            this.iconActive = iconActive;
        }
    }

    public static RadarLayerType getRadarLayerType(String type) {
        for (RadarLayerType layerType : RadarLayerType.values()) {
            // Matches the constant name, ignoring case, not the overlay value: "temperature" finds
            // TEMPERATURE, "temp" does not. A null type matches nothing.
            if (layerType.toString().equalsIgnoreCase(type)) return layerType;
        }
        // Given the declaration order this is RAIN, so reordering the constants changes the
        // fallback.
        return RadarLayerType.values()[0];
    }

    public static String getRadarTypeTitle(Context context, String type) {
        return context.getString(getRadarLayerType(type).title);
    }
}
