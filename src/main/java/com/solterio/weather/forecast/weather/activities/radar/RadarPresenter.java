/*
 * Keeps the saved address list and an index into it, and turns the selected address and the unit
 * preferences into a radar page for the attached RadarView. The selection methods reload the list
 * from ApplicationModules, move addressIndex and call selectAddressAtIndex. That method stores the
 * coordinates and location key, calls refreshRadar, then calls showAddress. refreshRadar rebuilds
 * the unit settings and pushes them to the view before building the page from the stored radar
 * type, coordinates and settings. Every view call is skipped while no view is attached.
 */
package com.solterio.weather.forecast.weather.activities.radar;

import android.content.Context;

import com.solterio.weather.forecast.weather.base.BasePresenter;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.util.radar.RadarTypeProvider;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private List<Address> addresses = new ArrayList<>();
    /**
     * Id built from the selected address's coordinates. It starts as the activity's address id and
     * is empty when none was given.
     */
    private String locationKey = "";
    private double latitude = 0d;
    private double longitude = 0d;
    /**
     * Position in addresses of the address on screen; next and previous wrap around the list.
     */
    private int addressIndex = 0;
    private AppSettings settings;
    private String temperatureUnit = "";
    private String distanceUnit = "";
    private Context context;

    public RadarPresenter(Context mContext, String currentLocationKey) {
        locationKey = currentLocationKey;
        context = mContext;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    public void refreshRadar() {
        updateSettings();
        String radarPageUrl = RadarTypeProvider.buildRadarUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null) {
            getView().loadRadarPage(radarPageUrl);
        }
    }

    /**
     * With no key it picks the first address. Otherwise it picks the address whose coordinate id
     * equals the key, and selects nothing if none match.
     */
    public void selectCurrentAddress() {
        updateSettings();
        refreshAddressList();
        if (addresses != null) {
            if (locationKey.isEmpty()) {
                addressIndex = 0;
                selectAddressAtIndex();
            } else {
                for(int i = 0; i < addresses.size(); i++) {
                    Address address = addresses.get(i);
                    if (address != null) {
                        try {
                            // An address whose geometry is missing throws here and is skipped by
                            // the empty catch.
                            if (WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()).equals(locationKey)) {
                                addressIndex = i;
                                selectAddressAtIndex();
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public void refreshAddressList() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // The arrows are shown only when there are at least two addresses to switch between.
            if (addresses.size() > 1) {
                getView().setArrowsVisible(true);
            } else {
                getView().setArrowsVisible(false);
            }
        }
    }

    public void selectAddressAtIndex() {
        try {
            if (!addresses.isEmpty()) {
                // An index past the end is clamped to the last address; for example, index 3 with
                // 2 addresses becomes 1. An empty list selects nothing.
                if (addressIndex >= addresses.size()) addressIndex = addresses.size() - 1;
                addresses = ApplicationModules.getAddressList(context);
                Address address = addresses.get(addressIndex);
                latitude = address.getGeometry().getLocation().getLat();
                longitude = address.getGeometry().getLocation().getLng();
                locationKey = WeatherUtils.buildAddressId(latitude, longitude);
                refreshRadar();
                if (getView() != null) getView().showAddress(address);
            }
        } catch (Exception e) {
        }
    }

    public String getFirstAddressName() {
        addresses = ApplicationModules.getAddressList(context);
        // Returns an empty string when no addresses are saved.
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }
        return "";
    }

    public void selectAddressByName(String formattedAddress) {
        refreshAddressList();
        if (addresses != null && formattedAddress != null && getView() != null) {
            // When no name matches, addressIndex stays unchanged and the previous position is
            // selected again.
            for (int i = 0; i < addresses.size(); i++) {
                String addressName = addresses.get(i).getFormatted_address();
                if (addressName.equals(formattedAddress)) {
                    addressIndex = i;
                    break;
                }
            }
            selectAddressAtIndex();
        }
    }

    public void selectNextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: with 3 addresses, index 2 goes to 0.
            if (addressIndex < addresses.size() - 1) addressIndex++; else addressIndex = 0;
            selectAddressAtIndex();
        }
    }

    public void selectPreviousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: with 3 addresses, index 0 goes to 2.
            if (addressIndex > 0) addressIndex--; else addressIndex = addresses.size() - 1;
            selectAddressAtIndex();
        }
    }

    private void updateSettings() {
        // The stored strings are parsed as booleans, so any value other than a case-insensitive
        // "true" gives C or Mph.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) temperatureUnit = "F"; else temperatureUnit = "C";
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) distanceUnit = "Kmh"; else distanceUnit = "Mph";
        settings = new AppSettings(temperatureUnit, distanceUnit);
        if (getView() != null) getView().showSettings(settings);
    }
}
