/*
 * Runs the same timed and per-minute refresh cycle as WidgetService but redraws through
 * WeatherUtils.updateTransWidget. onCreate starts a 30-minute (1800000 ms) handler timer and
 * registers for ACTION_TIME_TICK; start intents marked WIDGET_REFRESH hand an Address to
 * refreshAddress. That method reuses stored weather younger than 30 minutes or sends a request
 * tagged with the coordinates, and the reply returns through onWeatherResult or onWeatherError.
 * Those callbacks save the data, update WidgetStateStore's refreshing and pending address records
 * and redraw, while an IP-location reply becomes the saved current address and is refreshed in
 * turn.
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

public class WidgetTransService extends Service implements Handler.Callback, WeatherListener {
    /**
     * Set to this service in onCreate and used by every redraw, lookup and save.
     */
    private Context context;
    private Handler handler;
    /**
     * Constant message code, as the case label in handleMessage requires.
     */
    private final int refreshWhat = 22;
    private LocationDetector locationDetector;
    private WeatherFetcher forecastFetcher;


    /**
     * Registered in onCreate and removed in onDestroy; each minute tick redraws the widgets while
     * the service lives.
     */
    private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.updateTransWidget(WidgetTransService.this.context);
        }
    };

    public WidgetTransService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = WidgetTransService.this;
        locationDetector = new LocationDetector(this);
        forecastFetcher = new WeatherFetcher(this);
        // Starts the periodic cycle; handleMessage re-arms it after each redraw.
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

        // Start intents without extras or without WIDGET_REFRESH do nothing; a null ADDRESS_ENTITY
        // throws in the log call and is caught.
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
            // Throws if the receiver is not registered, so the error is ignored.
            unregisterReceiver(clockReceiver);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    /**
     * Does nothing offline, for a null address, or while the screen is off; the screen is assumed
     * on when PowerManager cannot be queried.
     */
    public void refreshAddress(Address address) {
        if (UtilsLib.isNetworkConnect(context) && address != null) {
            DebugLog.logd("address_id: " + address.getFormatted_address());

            //-Don't reload if user screen off
            boolean isScreenOn = true;
            try {
                PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    isScreenOn = powerManager.isInteractive();
                } else isScreenOn = powerManager.isScreenOn();
            } catch (Exception e) {
            }

            if (!isScreenOn)
                return;

            // No coordinates for the current location yet: detection starts, and LocationService
            // too when location permission is held, instead of a weather request.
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
                // A zero latitude or longitude skips both the redraw and the request.
                if (latitude != 0 && longitude != 0) {
                    // For example, data stored 10 minutes ago gives 600000 < 1800000, so the
                    // address is cleared from refreshing and the widgets redraw one second later
                    // without a request.
                    if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
                        WidgetStateStore.clearRefreshingAddress(WeatherUtils.buildAddressId(latitude, longitude));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WeatherUtils.updateTransWidget(context);
                            }
                        }, 1000);
                    } else {
                        // The "latitude,longitude" tag returns with the reply and keys saving,
                        // clearing and the pending records.
                        forecastFetcher.setResponseTag(latitude + "," + longitude);
                        forecastFetcher.refreshWeatherDataAfter30Min(latitude, longitude, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String response, String tag) {
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            // A reply that does not parse goes to onWeatherError with error type -101.
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                // A null tag skips saving; the clear and redraw below still run.
                if (tag != null)
                    ApplicationModules.getInstance().saveWeatherData(context, tag, weatherEntity);

                WidgetStateStore.clearRefreshingAddress(tag);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WeatherUtils.updateTransWidget(context);
                    }
                }, 1000);
                // Success removes the address from the pending records.
                if (WidgetStateStore.pendingAddresses.contains(tag))
                    WidgetStateStore.pendingAddresses.remove(tag);
            } else onWeatherError(requestType, -101, tag);
        } else if (requestType.equals(WeatherRequestType.CURRENT_LOCATION_IP)) {
            LocationNetwork networkLocation = parseLocation(response);

            Address currentAddress = new Address();
            currentAddress.isCurrentAddress = true;
            try {
                // A null parse result throws here and leaves no geometry, so detection waits for the
                // next refresh instead of looping.
                currentAddress.setFormatted_address(networkLocation.getCity() + "," + networkLocation.getCountry());
                Geometry geometry = new Geometry(new Location(networkLocation.getLatitude(), networkLocation.getLongitude()));
                currentAddress.setGeometry(geometry);
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception ignored) {
                // Used only when parsing failed; the address then keeps no geometry and is not
                // saved.
                currentAddress.setFormatted_address(getString(R.string.txt_advertisement));
            }

            //-Update soon and request weather
            WeatherUtils.updateTransWidget(context);
            // Redraws at once, then fetches weather for the newly found coordinates.
            if (currentAddress.getGeometry() != null) refreshAddress(currentAddress);

        }
    }

    /**
     * Converts the JSON text to a tree and then to LocationNetwork; returns null on any parse
     * exception.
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
            // Only addresses with no stored weather are marked pending; any address with stored
            // data just gets a redraw with it.
            WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(context, tag);
            if (weatherEntity == null)
                WidgetStateStore.pendingAddresses.add(tag);
            WidgetStateStore.clearRefreshingAddress(tag);

            //-After failed request try update widget UI
            WeatherUtils.updateTransWidget(context);
        }
    }

    /**
     * Lazily creates a handler on the calling thread and replaces any queued refresh, keeping a
     * single timer.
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
     * Used by onDestroy so the timer cannot fire after the service is gone.
     */
    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshWhat);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case refreshWhat:
                WeatherUtils.updateTransWidget(context);

                if (context != null) {
                    scheduleRefresh(1800000L);
                }
                break;
        }
        return false;
    }
}
