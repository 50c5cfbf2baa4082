/*
 * Keeps the home-screen widgets current while the service runs. On creation it schedules a handler
 * message that redraws every 30 minutes (1800000 ms) and registers for the per-minute
 * ACTION_TIME_TICK broadcast, both redrawing through WeatherUtils.updateWidget. Manual refreshes
 * arrive as start commands carrying an Address; refreshAddress either redraws from stored weather
 * younger than 30 minutes or asks WeatherFetcher for new data. Replies come back through
 * onWeatherResult and onWeatherError, which save the data, update WidgetStateStore's refreshing
 * and pending address records and redraw. An IP-based location reply is turned into a saved
 * current address and then refreshed like any other.
 */
package com.solterio.weather.forecast.weather.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.solterio.weather.forecast.weather.util.PermissionHelper;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.LocationNetwork;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.LocationDetector;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.widgets.WidgetStateStore;
import com.bgrealtimeforecast.weather.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WidgetService extends Service implements Handler.Callback, WeatherListener {
    /**
     * Set to this service in onCreate; the clock receiver, handler and fetch callbacks use it.
     */
    private Context context;
    private Handler handler;
    /**
     * Message code for the periodic redraw; it must be a constant because handleMessage switches
     * on it.
     */
    private final int refreshWhat = 22;
    private LocationDetector locationDetector;
    private WeatherFetcher forecastFetcher;


    /**
     * ACTION_TIME_TICK reaches only receivers registered in code, so the widget clock is redrawn
     * each minute only while this service is alive.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.updateWidget(WidgetService.this.context);
        }
    };

    public WidgetService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = WidgetService.this;
        locationDetector = new LocationDetector(this);
        forecastFetcher = new WeatherFetcher(this);
        // First timed redraw comes 30 minutes after creation; handleMessage re-arms it after each
        // one.
        scheduleRefresh(1800000L);
        try {
            registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {

        // Only start intents carrying WIDGET_REFRESH trigger a refresh; a missing ADDRESS_ENTITY
        // yields null and the logging line throws, which the catch logs.
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("WIDGET_REFRESH")) {
                    final Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    refreshAddress(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        cancelRefresh();
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // registration failed in onCreate.
            unregisterReceiver(clockReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Needs a network and a non-null address, otherwise does nothing. With the screen off it also
     * returns, to save work while the widgets are not seen.
     */
    public void refreshAddress(Address address) {
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());

            //-Don't reload if user screen off
            boolean isScreenOn = true;
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = powerManager.isInteractive();
                } else isScreenOn = powerManager.isScreenOn();
            } catch (Exception ignored) {
            }

            if (!isScreenOn)
                return;

            // A current-location entry without coordinates starts location detection instead of a
            // weather request; LocationService is also started when location permission is held.
            if (address.isCurrentAddress && address.getGeometry() == null) {
                locationDetector.detectLocation(context);
                if (PermissionHelper.getInstance().hasLocationPermission(context)) {
                    Intent it = new Intent(context, LocationService.class);
                    context.startService(it);
                }
            } else {

                final double latitude = address.getGeometry().getLocation().getLat();
                final double longitude = address.getGeometry().getLocation().getLng();

                WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, latitude, longitude);
                // If either coordinate is exactly 0 the address is treated as having no position
                // and nothing is requested or redrawn.
                if (latitude != 0 && longitude != 0) {
                    // Stored data younger than 30 minutes is reused: for data 29 minutes old,
                    // 1740000 < 1800000, so only a redraw follows.
                    if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                        WidgetStateStore.clearRefreshingAddress(WeatherUtils.buildAddressId(latitude, longitude));
                        // new Handler() binds to the calling thread's looper; the redraw runs one
                        // second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WeatherUtils.updateWidget(context);
                            }
                        }, 1000);
                    } else {
                        // The tag, such as "21.0,105.8", comes back with the reply and keys the
                        // saved data and the WidgetStateStore entries.
                        forecastFetcher.setResponseTag(latitude + "," + longitude);
                        forecastFetcher.refreshWeatherDataAfter30Min(latitude, longitude, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String json, String tag) {
        switch (requestType) {
            case WEATHER_REQUEST: {
                // A null parse is reported through onWeatherError with error type -101, so a bad
                // reply is handled like a failed request.
                WeatherEntity weatherEntity = WeatherUtils.parseWeather(json);
                if (weatherEntity != null) {
                    weatherEntity.setUpdatedTime(System.currentTimeMillis());
                    // With a null tag nothing is saved, but the widgets are still redrawn.
                    if (tag != null) ApplicationModules.getInstance().saveWeatherData(context, tag, weatherEntity);

                    WidgetStateStore.clearRefreshingAddress(tag);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WeatherUtils.updateWidget(context);
                        }
                    }, 1000);
                    // A successful reply takes the address out of the pending records.
                    if (WidgetStateStore.pendingAddresses.contains(tag))
                        WidgetStateStore.pendingAddresses.remove(tag);
                } else onWeatherError(requestType, -101, tag);
            }
            break;
            case CURRENT_LOCATION_IP: {
                // parseLocation returns null on bad input, which the try block below absorbs.
                LocationNetwork networkLocation = parseLocation(json);

                Address currentAddress = new Address();
                currentAddress.isCurrentAddress = true;
                try {
                    // If parseLocation returned null, this throws and the address keeps no
                    // geometry. Detection then waits for the next refresh instead of looping.
                    currentAddress.setFormatted_address(networkLocation.getCity() + "," + networkLocation.getCountry());
                    Geometry geometry = new Geometry(new Location(networkLocation.getLatitude(), networkLocation.getLongitude()));
                    currentAddress.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
                } catch (Exception ignored) {
                    // Without a parsed location, the placeholder label comes from a string
                    // resource and no address is saved.
                    currentAddress.setFormatted_address(getString(R.string.txt_advertisement));
                }

                //-Update soon and request weather
                WeatherUtils.updateWidget(context);
                // Redraws at once with stored data, then requests weather for the new coordinates;
                // refreshAddress takes its coordinate branch because geometry is set.
                if (currentAddress.getGeometry() != null) refreshAddress(currentAddress);

            }
            break;
        }
    }

    /**
     * Parses the JSON into a tree first and then into LocationNetwork; any parse exception is
     * printed and null is returned.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork entity = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            java.lang.reflect.Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            entity = gson.fromJson(jsonObject, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return entity;
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorType, String tag) {
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            // Stored weather is looked up by the reply's tag; only addresses with nothing stored
            // are added to the pending records.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, tag);
            if (weatherEntity == null)
                WidgetStateStore.pendingAddresses.add(tag);
            WidgetStateStore.clearRefreshingAddress(tag);

            //-After failed request try update widget UI
            WeatherUtils.updateWidget(context);
        }
    }

    /**
     * Creates the handler on first use, on the calling thread's looper, and drops any queued
     * refresh so only one timer is pending.
     */
    public void scheduleRefresh(long delay) {
        if (handler == null) {
            handler = new Handler(this);
        }
        handler.removeMessages(refreshWhat);
        Message msg = new Message();
        msg.what = refreshWhat;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Called from onDestroy so no redraw fires after the service stops.
     */
    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshWhat);
        }
    }

    /**
     * Each refresh message redraws the widgets and queues the next one 30 minutes later; returning
     * false has no effect since the handler is built with this callback and has no handleMessage
     * of its own.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshWhat:
                WeatherUtils.updateWidget(context);

                if (context != null) {
                    scheduleRefresh(1800000L);
                }

                break;
        }
        return false;
    }
}
