/*
 * Saves a place through PreferenceHelper as one Gson JSON string.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;

import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.GeoPlace;
import com.google.gson.Gson;

/**
 * Keeps the last place LocationService resolved, as JSON under KEY_GEO_PLACE.
 */
public class CityStorage {

    public static void saveGeoPlace(Context context, GeoPlace place) {
        // Every save overwrites the single key, so only the latest place is kept.
        PreferenceHelper.saveStringSPR("KEY_GEO_PLACE", new Gson().toJson(place), context);
    }
}
