/*
 * Binds each switch to one stored setting. Every change saves the setting, redraws the screens in
 * the registry it is bound to, and refreshes the widgets and notification through WeatherUtils.
 */
package com.solterio.weather.forecast.weather.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.bgrealtimeforecast.weather.R;

/**
 * The app's settings screen, opened by a tap on a widget: the drawer's unit and time settings
 * (saved as "true"/"false" strings under the drawer's keys) and the wind speed, pressure and
 * address settings that WeatherUtils reads as booleans.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // true marks the drawer's keys, which are stored as the strings "true" or "false"; the
        // other settings are stored as booleans.
        bindSetting(R.id.sw_temperature_f, "KEY_FAHRENHEIT_TEMPERATURE", true, CardIds.temperatureUnitListeners);
        bindSetting(R.id.sw_distance_km, "KEY_KM_DISTANCE", true, CardIds.distanceUnitListeners);
        bindSetting(R.id.sw_time_12h, "KEY_FORMAT_TIME_12H", true, CardIds.timeFormatListeners);
        // Wind speed, pressure and full address share the distance registry, so a change to any of
        // them redraws the same screens a distance change does.
        bindSetting(R.id.sw_wind_speed_ms, "KEY_WIND_SPEED_MS", false, CardIds.distanceUnitListeners);
        bindSetting(R.id.sw_pressure_mmhg, "KEY_PRESSURE_MMHG", false, CardIds.distanceUnitListeners);
        bindSetting(R.id.sw_full_address, "KEY_FULL_ADDRESS", false, CardIds.distanceUnitListeners);
    }

    /**
     * Shows the stored value and saves each change, then redraws the screens in the registry, the
     * widgets and the ongoing notification, which show units and times too.
     */
    private void bindSetting(int id, final String key, final boolean savedAsString, final CardIds.Registry<?> registry) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // Boolean.parseBoolean is true only for "true", ignoring case; a missing or other string
        // shows the switch off.
        button.setChecked(savedAsString ? Boolean.parseBoolean(PreferenceHelper.getStringKey(key, this))
                : PreferenceHelper.getBooleanSPR(key, this));
        // Attached after setChecked, so showing the stored value does not save it again.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (savedAsString) {
                    PreferenceHelper.saveStringSPR(key, String.valueOf(isChecked), SettingActivity.this);
                } else
                    PreferenceHelper.saveBooleanSPR(key, isChecked, SettingActivity.this);
                // The screens in the registry are redrawn first, then the widgets and the ongoing
                // notification.
                registry.notifyChanged();
                WeatherUtils.notifyWeatherUpdated(SettingActivity.this);
            }
        });
    }
}
