/*
 * Each alarm start resolves the notification place. It then posts from the cached forecast or, if
 * that is stale, requests a fresh one and posts when it arrives. The place is kept in a field
 * because onWeatherResult runs later and needs it for the cache key and the notification title.
 */
package com.solterio.weather.forecast.weather.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.bgrealtimeforecast.weather.R;

/**
 * Started by the three daily alarms (6:00, 12:00, 18:00). Posts notification 1123 with today's
 * forecast (summary, min and max) for the place NotificationService uses, fetching first when no
 * forecast of today is cached.
 */
public class AlarmService extends IntentService implements WeatherListener {
    /**
     * Set at the start of every onHandleIntent and read by the fetch callback and by
     * showNotification, so it must be set before a request is sent.
     */
    private Address address;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        address = NotificationService.getNotificationAddress(this);
        // Without coordinates neither the cache key nor a request can be built, so the alarm does
        // nothing.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(this, latitude, longitude);
        // A forecast cached on an earlier day does not hold today as its first day.
        if (weatherEntity != null && android.text.format.DateUtils.isToday(weatherEntity.getUpdatedTime())) {
            showNotification(weatherEntity);
        } else {
            // The answer comes back through onWeatherResult or onWeatherError on this object.
            new WeatherFetcher(WeatherRequestType.NOTIFI_WEATHER, this).refreshWeatherData(latitude, longitude, -1);
        }
    }

    private void showNotification(WeatherEntity weatherEntity) {
        DataDay today = weatherEntity.getDaily().getData().get(0);
        // Reading the setting as text matches getBooleanSPR: it is true only for a stored true or
        // "true".
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
        String unit = isFahrenheit ? "\u00B0F" : "\u00B0C";
        // In Fahrenheit mode, a min of 50.4 and a max of 71.6 show as 50 and 72; in Celsius mode
        // the converted values are rounded the same way.
        long min = Math.round(isFahrenheit ? today.getTemperatureMin() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin()));
        long max = Math.round(isFahrenheit ? today.getTemperatureMax() : WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax()));
        String text = WeatherUtils.getLocalizedSummary(today.getSummary(), this) + " "
                + getString(R.string.min_temperature) + min + unit + ", " + getString(R.string.max_temperature) + max + unit;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // NEW_TASK lets the activity start from a service; CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Posting under the same id every time replaces the previous notification rather than
        // adding one per alarm; auto-cancel removes it once tapped.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(WeatherUtils.getIconResource(today.getIcon()))
                .setContentTitle(address.getFormatted_address())
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1123, notification);
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String json, String tag) {
        WeatherEntity weatherEntity = WeatherUtils.parseWeather(json);
        if (weatherEntity == null) return;
        // Stamped with the current time, so a later alarm on the same day finds it fresh and posts
        // from the cache.
        weatherEntity.setUpdatedTime(System.currentTimeMillis());
        weatherEntity.setAddressFormatted(address.getFormatted_address());
        // String.valueOf of the doubles gives the same key text as the numeric lookup in
        // onHandleIntent, so the next alarm finds this save.
        ApplicationModules.getInstance().saveWeatherData(this, String.valueOf(address.getGeometry().getLocation().getLat()),
                String.valueOf(address.getGeometry().getLocation().getLng()), weatherEntity);
        showNotification(weatherEntity);
    }

    /**
     * A failed fetch posts nothing; the next alarm tries again.
     */
    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorType, String tag) {
    }
}
