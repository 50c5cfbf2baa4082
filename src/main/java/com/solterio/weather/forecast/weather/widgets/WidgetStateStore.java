/*
 * Holds the per-widget state that the widget providers and WidgetNavigator share. Which address
 * each widget shows lives in one shared-preference string: a JSON object keyed by widget id, whose
 * entries carry address_id and address_position. Every write rereads and rewrites that whole
 * object. Refresh progress and pending addresses are kept in static collections, so they last only
 * as long as the process, and clearState resets them together with the bitmap cache.
 */
package com.solterio.weather.forecast.weather.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WidgetStateStore {
    /*Refreshing icons*/
    private static Map<Integer, String> refreshingAddressByWidget = new HashMap<>();
    /**
     * A widget counts as refreshing only while its entry exists and holds a non-empty address id.
     * clearRefreshingAddress blanks the entry rather than removing it.
     */
    public static boolean isRefreshing(int appWidgetId) {
        return refreshingAddressByWidget.containsKey(appWidgetId) && !refreshingAddressByWidget.get(appWidgetId).isEmpty();
    }
    /*Refreshing icons*/
    public static List<String> pendingAddresses = new ArrayList<>();
    /**
     * Blanks the first widget entry found for this address and stops there, in HashMap's
     * unspecified iteration order.
     */
    public static void clearRefreshingAddress(String addressId) {
        Set<Integer> widgetIds = refreshingAddressByWidget.keySet();
        for(int key:widgetIds) {
            if(refreshingAddressByWidget.get(key).equals(addressId)) {
                refreshingAddressByWidget.put(key, "");
                break;
            }
        }
    }
    public static void setRefreshingAddress(int appWidgetId, String addressId) {
        refreshingAddressByWidget.put(appWidgetId, addressId);
    }
    /**
     * Emptied by clearState; no other member of this class reads or writes it.
     */
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    public static void clearState(Context context) {
        try {
            // An empty string is read back as "{}", so every widget then has no stored entry and
            // getWidgetPosition returns -1.
            SharedPreference.setString(context, "com.bgrealtimeforecast.weather.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            refreshingAddressByWidget.clear();
        } catch (Exception ignored) {
        }
    }
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position) {
        try {
            String widgetIds = SharedPreference.getString(context, "com.bgrealtimeforecast.weather.WIDGET_APP_IDS", "");
            // Read-modify-write of the whole JSON object: this widget's entry is replaced, other
            // widgets' entries are kept, and any failure drops the save silently. For example,
            // widget 12 at index 1 is stored as {"12":{"address_id":…,"address_position":1}}.
            if (widgetIds.isEmpty()) widgetIds = "{}";
            JSONObject jsonObject = new JSONObject(widgetIds);
            JSONObject obj = new JSONObject();
            obj.put("address_id", addressId);
            obj.put("address_position", position);
            jsonObject.put(String.valueOf(appWidgetId), obj);
            SharedPreference.setString(context, "com.bgrealtimeforecast.weather.WIDGET_APP_IDS", jsonObject.toString());
        } catch (Exception e) {
        }
    }
    public static String getWidgetAddress(Context context, int appWidgetId) {
        String addressId = "";
        try {
            String widgetIds = SharedPreference.getString(context, "com.bgrealtimeforecast.weather.WIDGET_APP_IDS", "");
            if (widgetIds.isEmpty()) widgetIds = "{}";
            JSONObject jsonObject = new JSONObject(widgetIds);
            // Throws when the widget has no entry, which leaves the empty default as the result.
            addressId = jsonObject.getJSONObject(String.valueOf(appWidgetId)).getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);

        }
        return addressId;
    }
    public static int getWidgetPosition(Context context, int appWidgetId) {
        // -1 marks a widget with no stored entry or an unreadable one;
        // WidgetNavigator.selectAddress clamps it to 0.
        int position = -1;
        try {
            String widgetIds = SharedPreference.getString(context, "com.bgrealtimeforecast.weather.WIDGET_APP_IDS", "");
            if (widgetIds.isEmpty()) widgetIds = "{}";
            JSONObject jsonObject = new JSONObject(widgetIds);
            position = jsonObject.getJSONObject(String.valueOf(appWidgetId)).getInt("address_position");
        } catch (Exception e) {

        }
        return position;
    }
}
