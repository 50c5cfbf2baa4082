/*
 * Asks a network lookup service for the device's location and reports either the raw response or
 * an error to a WeatherListener, always with request type CURRENT_LOCATION_IP. detectLocation
 * reads the saved lookup key; when that key is empty and no key was fetched yet, fetchApiKey
 * requests one through the relay URL, saves it and calls detectLocation again. Each request arms a
 * 10-second timeout on a Handler. The response callback removes both timeout runnables, while a
 * timeout that fires first cancels the tagged request in BaseApplication's queue and reports
 * failure. The volatile flags locating, networkReady and apiKeyReady are shared between callbacks
 * and timeouts.
 */
package com.solterio.weather.forecast.weather.network;

import android.content.Context;
import android.os.Handler;

import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationDetector {

    /**
     * Used by both timeouts: 10000 ms, so 10 seconds.
     */
    private static int TIMEOUT_MS = 10000;

    private WeatherListener listener;
    private WeatherRequestType requestType = WeatherRequestType.CURRENT_LOCATION_IP;
    private Handler handler;
    /**
     * Set only by fetchApiKey and never reset, so a detector asks for the key at most once in its
     * lifetime.
     */
    private boolean apiKeyRequested = false;

    /**
     * isLocating exposes this flag, which both request paths set to true when they start.
     */
    private volatile boolean locating = false;
    /**
     * networkReady and apiKeyReady start true and are false only while their request waits; the
     * matching timeout checks this before cancelling.
     */
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkReady = true;

    public LocationDetector(WeatherListener listener) {
        this.listener = listener;
        // new Handler() binds to the calling thread's Looper, so the detector must be built on a
        // thread that has one, and the timeouts run there.
        this.handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(final Context context) {
        if (context != null) {
            // With a null context the call does nothing and the listener hears nothing.
            String key = PreferenceHelper.getApiKeyFindLocation(context);
            // the lookup key is fetched only once; afterwards the lookup runs even without it
            if (key.isEmpty() && !apiKeyRequested) {
                fetchApiKey(context);
            } else {
                DebugLog.logd("getAddressFromNetwork");
                // Cleared before sending, so a timeout that fires before any response sees the
                // lookup as still pending.
                networkReady = false;
                locating = true;
                RequestSender requestSender = new RequestSender();
                String url = UrlBuilder.buildIpLookupUrl(key);
                String tag = "GET_ADDRESS_FROM_NETWORK";
                requestSender.send(context, url, tag, true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, Object object) {
                        // The response clears the flags and removes both timeouts, so the
                        // networkTimeout posted below cannot report a second error.
                        locating = false;
                        networkReady = true;
                        handler.removeCallbacks(networkTimeout);
                        handler.removeCallbacks(apiKeyTimeout);
                        if (success) {
                            DebugLog.logd("response: " + object);
                            // Text counts as a location only if it contains "country_code". It
                            // goes to the listener unparsed, with an empty tag.
                            if (object != null && !String.valueOf(object).isEmpty()
                                    && String.valueOf(object).contains("country_code")) {
                                listener.onWeatherResult(requestType, String.valueOf(object), "");
                            } else {
                                if (listener != null) {
                                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

                // Any timeout left from an earlier call is dropped first, so only the latest
                // request is watched.
                try {
                    handler.removeCallbacks(networkTimeout);
                    handler.removeCallbacks(apiKeyTimeout);
                    handler.postDelayed(networkTimeout, TIMEOUT_MS);
                } catch (Exception e) {
                }
            }
        }
    }

    private void fetchApiKey(final Context context) {
        // apiKeyRequested stays true even if this fetch fails, so a later detectLocation goes
        // straight to the lookup.
        apiKeyRequested = true;
        apiKeyReady = false;
        locating = true;
        RequestSender requestSender = new RequestSender();
        String url = UrlBuilder.buildApiKeyUrl();
        String tag = "REQUEST_TAG_GET_KEY";
        requestSender.send(url, tag, true, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                apiKeyReady = true;
                handler.removeCallbacks(networkTimeout);
                handler.removeCallbacks(apiKeyTimeout);
                if (success) {
                    String apiKey = String.valueOf(object);
                    DebugLog.logd("apiKey received");
                    // Text that is empty or contains "com.android.volley" or "Exception" is
                    // rejected as a key; anything else is stored and used.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley")
                            && !apiKey.contains("Exception")) {
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        // Because apiKeyRequested is now true, the retry takes the lookup branch,
                        // and it posts its own networkTimeout.
                        detectLocation(context);
                    } else {
                        if (listener != null) {
                            locating = false;
                            listener.onWeatherError(requestType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onWeatherError(requestType, -101, "Detect current location failed.");
                    }
                }
            }
        });

        try {
            handler.removeCallbacks(networkTimeout);
            handler.removeCallbacks(apiKeyTimeout);
            handler.postDelayed(apiKeyTimeout, TIMEOUT_MS);
        } catch (Exception e) {
        }
    }

    // gives up on the location lookup when no response arrived in time; a cancelled request sends
    // no callback, so the detector is freed here
    Runnable networkTimeout = new Runnable() {
        @Override
        public void run() {
            if (!networkReady) {
                DebugLog.loge("Cancel get location from network");
                locating = false;
                // This literal tag and the one in detectLocation are the same interned string, so
                // cancelAll, which matches by tag, finds the request; keep them equal.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };
    // gives up on the key request when no response arrived in time
    Runnable apiKeyTimeout = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                locating = false;
                // Matches the tag literal in fetchApiKey. A cancelled key fetch leaves
                // apiKeyRequested true, so the next detectLocation runs the lookup without a key.
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "Detect current location failed.");
                }
            }
        }
    };
}
