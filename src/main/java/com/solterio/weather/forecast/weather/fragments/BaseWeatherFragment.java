/*
 * Base fragment for the weather screens. onCreate builds a WeatherController bound to this
 * fragment and subscribes it to the temperature-unit, distance-unit and time-format registries in
 * CardIds, and onDestroy removes those subscriptions. Every network, weather and unit-change
 * callback is an empty default for subclasses to override. Unit and format settings are read from
 * stored preference strings, and the context comes from the current activity.
 */
package com.solterio.weather.forecast.weather.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.activities.BaseActivity;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.solterio.weather.forecast.weather.weather.WeatherController;
import com.solterio.weather.forecast.weather.weather.callbacks.activity.ActivityCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.fragment.FragmentCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.update.UpdateCallbacks;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherListener, ActivityCallbacks, FragmentCallbacks, UpdateCallbacks {
    private WeatherController weatherController;
    /**
     * Set once when the fragment object is constructed, so it holds whatever
     * MainActivity.getInstance returned at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherController = new WeatherController(this);

        // Keep these three registrations paired with the three unregister calls in onDestroy.
        CardIds.temperatureUnitListeners.register(this);
        CardIds.distanceUnitListeners.register(this);
        CardIds.timeFormatListeners.register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy means unit or format changes stop reaching this
        // fragment before it is torn down.
        CardIds.temperatureUnitListeners.unregister(this);
        CardIds.distanceUnitListeners.unregister(this);
        CardIds.timeFormatListeners.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onWeatherResult(WeatherRequestType weatherRequestType, String response, String cacheKey) {

    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorType, String errorMessage) {

    }

    // The context is taken from the currently running activity
    @Override
    public Context getContext() {
        // This can differ from the activity the fragment is attached to, and the preference
        // getters below and subclass view setup all see whichever activity is current.
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void updateTime() {

    }

    public boolean is12HourFormat() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, and false for null
        // or any other text, so each of these settings is off unless "true" is stored.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }

    public void showToast(String msg) {
        Context context = MainActivity.getInstance();
        // Concatenating with an empty string makes a null msg show as the text null instead of
        // passing null to makeText.
        Toast toast = Toast.makeText(context, "" + msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
