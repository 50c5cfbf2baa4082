/*
 * Moves a home-screen widget between the saved addresses and records which address it shows. Each
 * call reads the address list from ApplicationModules and stores the chosen address id and list
 * index for the widget in WidgetStateStore. selectAddress clamps a stored index into range.
 * showNextAddress and showPreviousAddress step the index with wrap-around and then call
 * WeatherUtils.updateWidgets. getWeather passes the coordinates straight to ApplicationModules.
 */
package com.solterio.weather.forecast.weather.widgets;

import android.content.Context;

import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {
    public WidgetNavigator() {
    }
    public WeatherEntity getWeather(Context context, Object latitude, Object longitude) {
        return ApplicationModules.getInstance().getWeatherData(context, latitude, longitude);
    }
    /**
     * The id stored for a widget's address, "lat,lng", or empty for the current location before
     * its first fix: the widget then shows placeholders and the refresh service looks it up.
     */
    public String getAddressId(Address address) {
        if (address.getGeometry() == null) return "";
        return WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng());
    }
    public Address selectAddress(Context context, int position, int appWidgetId) {
        List<Address> addressEntities = ApplicationModules.getAddressList(context);
        Address selectedAddressEntity = null;
        if (!addressEntities.isEmpty()) {
            // Clamps the index into the list: with three addresses, -1 (nothing stored yet)
            // becomes 0 and a stale 5 becomes 2. The clamped index is the one stored, so later
            // next and previous steps start from a valid place.
            if (position < 0) position = 0;
            if (position >= addressEntities.size()) position = addressEntities.size() - 1;
            selectedAddressEntity = addressEntities.get(position);
            WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                    getAddressId(selectedAddressEntity), position);
        } else {
            // With no saved addresses, the widget's entry is reset to an empty id at index 0 and
            // null is returned, which WidgetProviderTrans.updateWidget draws with the empty
            // layout.
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return selectedAddressEntity;
    }
    public void showNextAddress(Context context, int appWidgetId) {
        List<Address> addressEntities = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.getWidgetPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + position);
        if (!addressEntities.isEmpty()) {
            // Wraps to the first address: with three addresses, index 2 goes to 0 and index 1 goes
            // to 2. A missing entry (-1) also lands on 0, through the else branch.
            if (position >= addressEntities.size() - 1) {
                Address selectedAddressEntity = addressEntities.get(0);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        getAddressId(selectedAddressEntity), 0);
            } else {
                Address selectedAddressEntity = addressEntities.get(position + 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        getAddressId(selectedAddressEntity), position + 1);
            }
        }
        // Runs even when the list is empty and nothing was stored.
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetPosition(context, appWidgetId));
    }
    public void showPreviousAddress(Context context, int appWidgetId) {
        List<Address> addressEntities = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.getWidgetPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + position);
        if (!addressEntities.isEmpty()) {
            Address selectedAddressEntity = null;
            // Any index outside 1..size-1 wraps to the last address: with three addresses, 0, -1
            // or a stale 5 all go to 2, while 2 goes to 1.
            if (position > 0 && position <= addressEntities.size() - 1) {
                selectedAddressEntity = addressEntities.get(position - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        getAddressId(selectedAddressEntity), position - 1);
            } else {
                selectedAddressEntity = addressEntities.get(addressEntities.size() - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId,
                        getAddressId(selectedAddressEntity), addressEntities.size() - 1);
            }
        }
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetPosition(context, appWidgetId));
    }
}
