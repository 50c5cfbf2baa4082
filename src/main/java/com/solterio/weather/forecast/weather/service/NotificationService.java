/*
 * Keeps one ongoing status-bar notification, id 1122, showing the current temperature, summary,
 * weather icon, place and time for the notification address. Each handled intent runs loadWeather,
 * which picks the address, shows any stored weather at once and, when that data is missing or
 * older than 15 minutes and a network is up, asks WeatherFetcher for fresh data. The result comes
 * back through onWeatherResult, which parses it into the shared weatherEntity field, redraws
 * through showNotification and saves it with the current time. showNotification reads
 * weatherEntity and addressFormatted, so loadWeather must set them before it is called.
 */
package com.solterio.weather.forecast.weather.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.Currently;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.bgrealtimeforecast.weather.R;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * Place label drawn in the notification, taken from the chosen address in loadWeather before
     * any drawing or fetch.
     */
    private String addressFormatted;
    /**
     * Latest weather for the address, from storage or a fetch; when it is null, showNotification
     * posts nothing new.
     */
    private WeatherEntity weatherEntity;
    /**
     * Replaced on each loadWeather; onWeatherResult reads its coordinates to key the saved
     * weather.
     */
    private Address address = new Address();


    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, which handles queued intents one at a time.
        loadWeather();
    }

    /**
     * The place the notifications show: the current location when it is on, else the first saved
     * place; null when there is none.
     */
    public static Address getNotificationAddress(Context context) {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
        // The anonymous TypeToken subclass yields the reflective Type of Address that getObjectSPR
        // needs to rebuild the stored object.
        Type type = new TypeToken<Address>() {
        }.getType();
        Address address = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, context);
        } else if (Preference.getAddressList(context) != null && Preference.getAddressList(context).size() > 0) {
            address = Preference.getAddressList(context).get(0);
        }
        return address;
    }

    /**
     * Stored weather is preferred: if it is younger than 900000 ms (15 minutes) no request is
     * made, otherwise a NOTIFI_TEMP_WEATHER request is sent when online. For example, data updated
     * 10 minutes ago gives 600000 < 900000 and returns early, while data 20 minutes old is shown
     * and then refetched.
     */
    public void loadWeather() {
        address = getNotificationAddress(this);
        // With no address the notification is removed under the same id that showNotification
        // posts with.
        if (address == null)
            NotificationManagerCompat.from(this).cancel(1122);
        // A non-null address lacking geometry or location does nothing more, so any notification
        // already shown stays as it is.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            addressFormatted = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            weatherEntity = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
            if (weatherEntity != null) {
                // Stored data is drawn before the age check, so an old reading stays visible while
                // a newer one is fetched.
                showNotification();
                if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }
            // Offline, nothing is fetched and the stored reading, if any, stays shown.
            if (UtilsLib.isNetworkConnect(this)) {
                // This service is the listener, so the reply arrives in onWeatherResult tagged
                // NOTIFI_TEMP_WEATHER.
                WeatherFetcher fetcher = new WeatherFetcher(WeatherRequestType.NOTIFI_TEMP_WEATHER, this);
                fetcher.refreshWeatherData(latitude, longitude, -1);
            }
        }
    }

    /**
     * Notification.Builder.build() needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // With the notification setting off, the notification is removed even when weather is
        // available.
        boolean ongoing = PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (!ongoing) {
            NotificationManagerCompat.from(this).cancel(1122);
        } else {
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                // The unit preference is stored as a string; parseBoolean returns false for null
                // or any text other than "true", so Celsius is the default.
                boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
                String strTemp;
                int temperatureValue;
                // Negative temperatures are mapped to the icon levels above the positive range
                if (fahrenheit)
                    //SELECT F UNIT
                {
                    // getTemperature is treated as Fahrenheit, since the Celsius branch converts
                    // it with fahrenheitToCelsius.
                    temperatureValue = (int) Math.round(currently.getTemperature());
                    // The label is built from the rounded value before any remapping, so it keeps
                    // the minus sign.
                    strTemp = temperatureValue + "\u00B0F (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                    // Example: -5°F becomes level 140 - (-5) = 145 and -130°F becomes 270; zero
                    // and positive values, and values below -130, pass unchanged.
                    if (-130 <= temperatureValue && temperatureValue <= -1)
                        temperatureValue = 140 - temperatureValue;
                } else
                //SELECT C UNIT
                {
                    temperatureValue = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                    strTemp = temperatureValue + "\u00B0C (" + WeatherUtils.getLocalizedSummary(currently.getSummary(), this) + ")";
                    // Example: -5°C becomes level 60 - (-5) = 65 and -60°C becomes 120; values
                    // below -60 pass unchanged.
                    if (-60 <= temperatureValue && temperatureValue <= -1)
                        temperatureValue = 60 - temperatureValue;
                }
                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the notification opens MainActivity in a new task, clearing activities
                // above it.
                PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                Notification.Builder builder = new Notification.Builder(this);
                // The level argument picks the image of the temperature drawable for the remapped
                // value, so each reading gets its own small icon.
                if (fahrenheit)
                    builder.setSmallIcon(R.drawable.temp_image_f, temperatureValue);
                else
                    builder.setSmallIcon(R.drawable.temp_image_c, temperatureValue);
                builder.setAutoCancel(true);
                builder.setContentIntent(intent);
                builder.setContent(contentView);
                builder.setOngoing(true);
                // Time at which the notification is built; it is not updated until the next call.
                String textShow = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                if (isTwelveHourFormat())
                    textShow = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");

                contentView.setTextViewText(R.id.tv_temperature_second, strTemp);

                contentView.setTextViewText(R.id.tv_address_second, addressFormatted);
                contentView.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getIconResource(currently.getIcon()));
                contentView.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getIconResource(currently.getIcon()));
                contentView.setTextViewText(R.id.tv_time_system, textShow);
                Notification notification = builder.build();

                // FLAG_NO_CLEAR keeps the user's clear-all action from removing the notification.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                // Add as notification
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Posting again under id 1122 replaces the earlier notification instead of adding
                // another.
                manager.notify(1122, notification);
            }
        }
    }

    public boolean isTwelveHourFormat() {
        // Stored as a string like the unit setting; anything but "true" means 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String json, String tag) {
        switch (requestType) {
            case NOTIFI_TEMP_WEATHER:


                // A failed parse leaves weatherEntity null; showNotification then posts nothing
                // new and the save below is skipped.
                weatherEntity = WeatherUtils.parseWeather(json);
                showNotification();

                if (weatherEntity != null) {
                    // Stamping the fetch time lets loadWeather's 15-minute check treat this data
                    // as fresh.
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    if (address != null) {
                        weatherEntity.setAddressFormatted(address.getFormatted_address());
                        // Geometry is present here because loadWeather only fetches for addresses
                        // with a location; the coordinates become the string key of the saved
                        // weather.
                        String latStr = String.valueOf(address.getGeometry().getLocation().getLat());
                        String lngStr = String.valueOf(address.getGeometry().getLocation().getLng());
                        ApplicationModules.getInstance().saveWeatherData(this, latStr, lngStr, weatherEntity);
                    }
                }
        }
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorType, String tag) {

    }
}
