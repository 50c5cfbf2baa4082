/*
 * Turns the radar layer enum into menu items and builds the address of the embedded radar map for
 * a layer, a position and the user's units. The map and its detail point are centred on the given
 * coordinates, sized from RadarDisplay, and given the overlay chosen by getRadarLayerType plus
 * temperature and wind units that are already percent-encoded.
 */
package com.solterio.weather.forecast.weather.util.radar;

import android.content.Context;

import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

/**
 * The radar layers for the menu and the radar page of a layer at a place.
 */
public class RadarTypeProvider {
    /**
     * When set, buildRadarUrl gives an HTML page framing the radar page, which RadarActivity loads
     * as data at the full map size.
     */
    public static boolean offlineMode = false;

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();
        for (RadarDisplay.RadarLayerType layerType : RadarDisplay.RadarLayerType.values()) {
            // The type string is the enum name, which getRadarLayerType matches when it comes back
            // to buildRadarUrl.
            radarTypes.add(new RadarType(context.getString(layerType.title), layerType.toString(), layerType.icon, layerType.iconActive));
        }
        return radarTypes;
    }

    public static String buildRadarUrl(String type, double lat, double lng, AppSettings settings) {
        // %C2%B0 is the percent-encoded UTF-8 degree sign; any value other than F gives Celsius.
        // settings.temperature and windSpeed must be non-null or the comparisons throw.
        String temperatureUnit = settings.temperature.equalsIgnoreCase("F") ? "%C2%B0F" : "%C2%B0C";
        // Only Kmh, in any case, selects km/h, with the slash encoded as %2F; every other value
        // shows mph.
        String windUnit = settings.windSpeed.equalsIgnoreCase("Kmh") ? "km%2Fh" : "mph";
        String url = "https://embed.windy.com/embed2.html?lat=" + lat + "&lon=" + lng
                + "&detailLat=" + lat + "&detailLon=" + lng
                + "&width=" + RadarDisplay.widthDp + "&height=" + RadarDisplay.heightDp
                + "&zoom=6&level=surface&overlay=" + RadarDisplay.getRadarLayerType(type).overlay
                + "&marker=true&metricTemp=" + temperatureUnit + "&metricWind=" + windUnit;
        if (!offlineMode) return url;
        // The iframe takes the same widthDp and heightDp as the URL, and margin 0 lets it fill the
        // page edge to edge.
        return "<html><body style=\"margin:0\"><iframe width=\"" + RadarDisplay.widthDp + "\" height=\""
                + RadarDisplay.heightDp + "\" src=\"" + url + "\" frameborder=\"0\"></iframe></body></html>";
    }
}
