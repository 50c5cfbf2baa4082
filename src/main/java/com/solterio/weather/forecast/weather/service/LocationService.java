/*
 * Gets one high-accuracy fix from the fused location API, turns it into a stored address, and
 * announces the result with a broadcast. Each start command reconnects the API client. onConnected
 * then requests a single update, and onLocationChanged passes the fix through fetchAddress to a
 * geocoding intent service. LocationResultReceiver saves the text it gets back; an empty or failed
 * result falls back to a network reverse-geocode request, whose response is parsed in
 * onWeatherResult. Both paths save an Address under one preference key, send the same broadcast
 * action and refresh widgets and the ongoing notification.
 */
package com.solterio.weather.forecast.weather.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.GeoPlace;
import com.solterio.weather.forecast.weather.models.address.AddressLocation;
import com.solterio.weather.forecast.weather.models.address.Components;
import com.solterio.weather.forecast.weather.models.address.CurrentLocation;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.network.RequestSender;
import com.solterio.weather.forecast.weather.network.UrlBuilder;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.util.CityStorage;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The single onLocationChanged method serves both the fused LocationListener and
 * LocationSource.OnLocationChangedListener. Volley errors and WeatherListener callbacks come back
 * from the reverse-geocode fallback that requestAddress sends.
 */
public class LocationService extends Service implements
        Response.ErrorListener, WeatherListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, LocationSource.OnLocationChangedListener {
    /**
     * Set by fetchAddress and cleared only when the result receiver fires. While it stays set,
     * every onConnected starts the geocoding lookup again.
     */
    protected boolean addressPending = false;
    private Context context;
    // Stores the current instantiation of the location client in this object
    private GoogleApiClient apiClient;
    /**
     * Holds the latest non-null fix. Until the first update it is null, so refreshLocation does
     * nothing and the result receiver discards what it gets.
     */
    protected Location lastLocation;
    /**
     * Runs on every location provider change. With GPS on it reconnects to get a fresh fix;
     * otherwise it only re-geocodes the stored fix, if there is one.
     */
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                restartLocationClient();
            } else {
                refreshLocation();
            }
        }


    };
    private LocationResultReceiver addressReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Handler() binds to the looper of the thread running onCreate, which is the service's
        // main thread, so onReceiveResult runs there.
        addressReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(providerReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    /**
     * Leaves apiClient null unless Play services report SUCCESS, so every caller null-checks it.
     * An exception is reported with the same broadcast used for address results.
     */
    protected synchronized void buildApiClient() {
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /**
     * Disconnecting first makes connect() start a fresh connection. onConnected then fires again
     * and issues a new one-shot request.
     */
    private void restartLocationClient() {
        disconnectApiClient();
        if (apiClient == null) buildApiClient();
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, repeated ones included, forces a reconnect and therefore a new fix.
        restartLocationClient();
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        super.onDestroy();

    }

    @Override
    public void onConnected(Bundle bundle) {
        // context is assigned in onCreate, so this guard only skips a callback that arrives before
        // it.
        if (context == null) return;
        try {
            if (hasLocationPermission(context)) {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The 10 s interval and 1 s fastest interval are bounded by setNumUpdates(1),
                // which ends the request after the first fix. Each connection therefore yields at
                // most one onLocationChanged.
                locationRequest.setInterval(10000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else {
                DebugLog.loge("Location permission not granted");
            }
            // Restarts a geocoding lookup whose result has not arrived yet. This runs whether or
            // not permission was granted.
            if (addressPending) {
                fetchAddress();
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int fineLocationPermissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns true only when both the fine and the coarse permission are granted; denying
        // either gives false.
        return fineLocationPermissionResult == PackageManager.PERMISSION_GRANTED && coarseLocationPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads to a new onConnected and a new one-shot request.
        apiClient.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectApiClient();
        // Failure uses the same action as success, so receivers must read the saved address to
        // tell the cases apart.
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }


    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, which keeps the previous lastLocation.
        if (location != null) {
            lastLocation = location;
            fetchAddress();
        }
    }

    /**
     * Re-geocodes the stored fix without asking for a new one.
     */
    private void refreshLocation() {
        if (lastLocation != null) {
            fetchAddress();
        }
    }

    /**
     * Any exception, for example a missing system service, makes this report false.
     */
    public boolean isGpsEnabled() {
        boolean enable = false;
        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        return enable;
    }

    private void requestAddress(double lat, double lng) {
        try {
            // With no network it returns without sending any broadcast, so listeners hear nothing
            // for this attempt.
            if (!com.utility.UtilsLib.isNetworkConnect(this)) return;
            RequestSender sender = new RequestSender();
            String url = UrlBuilder.buildReverseGeocodeUrl(lat, lng);
            String tag = "GET_ADDRESS_FROM_LAT_LNG";
            // The response arrives in onWeatherResult, or in onWeatherError or onErrorResponse,
            // tagged ADDRESS_DETAILS.
            sender.send(url, tag, true, this, WeatherRequestType.ADDRESS_DETAILS);
        } catch (Exception e) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        notifyAddressFailure();
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String response, String tag) {
        // Other request types and null or empty responses are ignored without a broadcast.
        if (requestType == WeatherRequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            CurrentLocation currentLocation = parseAddress(response);
            // A null parse or an empty result list sends the broadcast without saving a new
            // address.
            if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                try {
                    String formattedAddress = currentLocation.getResults().get(0).getFormatted_address();
                    String shortAddress = formatAddress(currentLocation.getResults().get(0));
                    // The user setting picks between the full text of the first result and the
                    // region-and-country form built by formatAddress.
                    formattedAddress = WeatherUtils.isFullAddressEnabled(context) ? formattedAddress : shortAddress;

                    Address address = new Address();
                    // Coordinates come from lastLocation, not from the geocoding response.
                    Geometry geometry = new Geometry(new com.solterio.weather.forecast.weather.models.location.Location(
                            lastLocation.getLatitude(), lastLocation.getLongitude()));
                    address.setFormatted_address(formattedAddress);
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                    sendBroadcast(new Intent("com.droidteam.weather.location.service"));
                    refreshOngoingNotification();
                    WeatherUtils.updateWidgets(context);

                    // "#.####" keeps at most four decimals and drops trailing zeros: 10.123456
                    // becomes "10.1235" and 10.5 becomes "10.5".
                    DecimalFormat df = new DecimalFormat("#.####");

                    GeoPlace place = new GeoPlace();
                    place.latitude = df.format(lastLocation.getLatitude());
                    place.longitude = df.format(lastLocation.getLongitude());
                    // The full text is stored whatever the setting is; the short form is stored
                    // next to it.
                    place.full_address_name = currentLocation.getResults().get(0).getFormatted_address();
                    place.short_address_name = shortAddress;
                    CityStorage.saveGeoPlace(LocationService.this, place);
                } catch (Exception e) {

                }
            } else {
                sendBroadcast(new Intent("com.droidteam.weather.location.service"));
            }
        }
    }

    /**
     * Joins the long names of the administrative_area_level_1 and country components in list
     * order. A region "Ontario" followed by country "Canada" gives "Ontario, Canada". A null
     * argument gives "".
     */
    private String formatAddress(AddressLocation addressLocation) {
        try {
            if (addressLocation == null) return "";
            StringBuilder address = new StringBuilder();
            ArrayList<Components> components = addressLocation.address_components;
            for (int i = 0; i < components.size(); i++) {
                if (components.get(i).types.contains("administrative_area_level_1")) {
                    address.append(components.get(i).long_name);
                }
                if (components.get(i).types.contains("country")) {
                    address.append(", ").append(components.get(i).long_name);
                }
            }
            return address.toString().trim();

        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Reached only after an exception in the loop, and falls back to the full formatted
        // address.
        return addressLocation.getFormatted_address();
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String errorMessage) {
        if (requestType == WeatherRequestType.ADDRESS_DETAILS) {
            notifyAddressFailure();
        }
    }


    private void notifyAddressFailure() {
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    /**
     * Returns null when the text is not valid JSON or does not map onto CurrentLocation.
     */
    private CurrentLocation parseAddress(String address) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(address, JsonObject.class);
            currentLocation = gson.fromJson(jsonObject, new TypeToken<CurrentLocation>() {
            }.getType());
            return currentLocation;
        } catch (Exception e) {
        }
        return currentLocation;
    }

    public void fetchAddress() {
        // The flag is set before the intent service starts, so a reconnect that happens before the
        // result arrives retries the lookup.
        addressPending = true;
        startAddressService();

    }

    protected void startAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // Both callers reach this only with a non-null lastLocation.
            intent.putExtra("com.bgrealtimeforecast.weather.RECEIVER", addressReceiver);
            intent.putExtra("com.bgrealtimeforecast.weather.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(final Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before any check, so even a discarded result ends the pending state.
            addressPending = false;

            // Address string or an error message sent from the intent service.
            String addressOutput = resultData.getString("com.bgrealtimeforecast.weather.RESULT_DATA_KEY");

            if (lastLocation == null) {
                return;
            }
            // Code 0 with non-empty text is saved directly. Empty text or any other code falls
            // back to the network reverse-geocode request.
            if (resultCode == 0) {
                if (addressOutput != null && !addressOutput.isEmpty()) {
                    Address address = new Address();
                    address.setFormatted_address(addressOutput);
                    Geometry geometry = new Geometry(
                            new com.solterio.weather.forecast.weather.models.location.Location(lastLocation.getLatitude(), lastLocation
                                    .getLongitude()));
                    address.setGeometry(geometry);
                    PreferenceHelper.saveObjectSPR(address,
                            "KEY_OBJECT_ADDRESS", context);

                    Intent intent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(intent);
                    refreshOngoingNotification();
                } else {
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            } else {
                DebugLog.loge("ERROR: " + addressOutput);
                requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
    }

    /**
     * Widgets are always updated; the notification is rescheduled only when the ongoing preference
     * is on.
     */
    public void refreshOngoingNotification() {
        WeatherUtils.updateWidgets(this);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotification();

        }

    }

    private void scheduleNotification() {

        Intent myIntent = new Intent(this, NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent with request code 0, so an alarm
        // set by an earlier call stops firing and only this schedule remains.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar currentTime = Calendar.getInstance();
        // A 30-minute repeat with the first trigger now; RTC_WAKEUP
        // wakes the device. From API 19, setRepeating is inexact.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // Starts the service right away as well, without waiting for the alarm's first trigger.
        startService(new Intent(this, NotificationService.class));
    }

}
