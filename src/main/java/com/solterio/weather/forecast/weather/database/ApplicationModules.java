/*
 * Builds the list of places and reads and writes cached forecasts through PreferenceHelper. Each
 * forecast is stored as JSON under a prefix joined to either the location key or the request time.
 * The singleton holds no state, so every instance behaves the same; getAddressList is static.
 */
package com.solterio.weather.forecast.weather.database;

import android.content.Context;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;

import java.util.ArrayList;

/**
 * The places the screens page through, and the saved forecasts: per location key
 * ("lat,lng", as WeatherUtils.buildAddressId builds it) and per requested hourly time.
 */
public class ApplicationModules {
    /**
     * Created on first use and kept for the process; the class has no fields, so the instance only
     * groups the methods.
     */
    private static ApplicationModules instance;

    public static ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    /**
     * With KEY_CURRENT_LOCATION on, the current location comes first: the address saved under
     * KEY_OBJECT_ADDRESS, or, before one is known, an entry without geometry named
     * txt_current_location. The saved places follow.
     */
    public static ArrayList<Address> getAddressList(Context context) {
        ArrayList<Address> addresses = new ArrayList<Address>();
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            // getObjectSPR returns null both for a missing key and for unreadable JSON, and both
            // cases fall back to the placeholder below.
            Address currentAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
            if (currentAddress == null) {
                currentAddress = new Address(context.getString(R.string.txt_current_location), false);
            }
            // The flag is set on the object just read and is not saved back, so it marks the entry
            // only in the returned list.
            currentAddress.isCurrentAddress = true;
            addresses.add(currentAddress);
        }
        // With the setting off, the result is just the saved places, which may be empty.
        addresses.addAll(Preference.getAddressList(context));
        return addresses;
    }

    /**
     * latitude and longitude as numbers or as their text; the key is the same either way.
     */
    public WeatherEntity getWeatherData(Context context, Object latitude, Object longitude) {
        // Concatenation turns 10.5 and -20.25 into the key "10.5,-20.25"; a double and its
        // String.valueOf text give the same key, but text such as "10.50" gives a different one.
        return getWeatherData(context, latitude + "," + longitude);
    }

    /**
     * Returns null when nothing is saved for the location key.
     */
    public WeatherEntity getWeatherData(Context context, String locationKey) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_WEATHER_" + locationKey, WeatherEntity.class, context);
    }

    public void saveWeatherData(Context context, Object latitude, Object longitude, WeatherEntity weatherEntity) {
        saveWeatherData(context, latitude + "," + longitude, weatherEntity);
    }

    public void saveWeatherData(Context context, String locationKey, WeatherEntity weatherEntity) {
        // Overwrites any earlier forecast under the same key; the write goes through apply.
        PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_WEATHER_" + locationKey, context);
    }

    /**
     * time is the requested moment in unix seconds, as sent to the time-machine request.
     */
    public WeatherEntity getHourlyWeatherData(Context context, long time) {
        // The long is joined to the prefix as decimal text, so it matches a save whose time string
        // holds the same digits, e.g. 1700000000.
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_HOURLY_WEATHER_" + time, WeatherEntity.class, context);
    }

    /**
     * The time arrives as text here but is read back from a long, so it must be plain decimal
     * digits without padding or sign.
     */
    public void saveHourlyWeatherData(Context context, String time, WeatherEntity weatherEntity) {
        PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_HOURLY_WEATHER_" + time, context);
    }
}
