/*
 * Saves and reads one int under the preference key "POSITION" through PreferenceHelper, so both
 * methods must keep the same key to see each other's value.
 */
package com.solterio.weather.forecast.weather.models;

import android.content.Context;

import com.solterio.weather.forecast.weather.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
