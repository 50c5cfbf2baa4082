/*
 * Wraps the default SharedPreferences with typed getters and setters and a Gson bridge for
 * objects. Every write uses apply, so in-memory values change at once while the disk write happens
 * later. getStringKey reads the raw map, which lets strings and booleans read each other's stored
 * form. Ints and objects read only their own type.
 */
package com.solterio.weather.forecast.weather.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and saved objects, in its default SharedPreferences file. Objects are
 * stored as Gson JSON strings. The string and boolean getters also read a value stored with the
 * other type, so a key saved as "true" reads true and a key saved as true reads "true".
 */
public class PreferenceHelper {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns "" for a missing key.
     */
    public static String getStringKey(String key, Context context) {
        // Reading through getAll avoids the ClassCastException that getString would throw for a
        // key holding a boolean or an int; an int 5 reads as "5".
        Object value = preferences(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns false for a missing key.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        // parseBoolean ignores case and is false for anything but "true", so "TRUE" reads true
        // while "" and "yes" read false.
        return Boolean.parseBoolean(getStringKey(key, context));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns 0 for a missing key.
     */
    public static int getIntSPR(String key, Context context) {
        // getInt throws ClassCastException when the key holds another type, such as a string
        // written by saveStringSPR.
        return preferences(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns null for a missing key or JSON that does not fit the type.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            // A missing key passes null to fromJson, which returns null; the catch turns parse
            // errors, and a key holding a non-string value, into null too.
            return new Gson().fromJson(preferences(context).getString(key, null), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // A null object is stored as the text "null", which reads back as null.
        saveStringSPR(key, new Gson().toJson(object), context);
    }

    /**
     * The stored radar layer name; "" until one is chosen.
     */
    public static String getRadarType(Context context) {
        return getStringKey("KEY_RADAR_TYPE", context);
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR("KEY_RADAR_TYPE", radarType, context);
    }

    /**
     * The IP-lookup key the relay hands out; "" until one is received.
     */
    public static String getApiKeyFindLocation(Context context) {
        return getStringKey("KEY_API_FIND_LOCATION", context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR("KEY_API_FIND_LOCATION", apiKey, context);
    }
}
