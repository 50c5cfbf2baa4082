/*
 * Requests forecast data for a coordinate through UrlBuilder and forwards the raw response text or
 * an error code to a WeatherListener. It keeps two request kinds apart, each with its own Handler
 * and 10-second timeout runnable. The main forecast is tagged by the fetcher's requestType, and a
 * time-based hourly request is tagged by WEATHER_REQUEST_HOURLY. The refresh methods first
 * throttle by the last update time, then call fetchWeatherData. While an hourly request is in
 * flight, both fetch methods reject new calls at once with an error.
 */
package com.solterio.weather.forecast.weather.network;

import android.os.Handler;
import android.util.Log;

import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherFetcher {

    private WeatherListener listener;
    private Handler weatherHandler;
    private Handler hourlyHandler;
    /**
     * Defaults to WEATHER_REQUEST; the two-argument constructor replaces it, and its name becomes
     * part of requestTag.
     */
    private WeatherRequestType requestType = WeatherRequestType.WEATHER_REQUEST;
    private WeatherRequestType hourlyRequestType = WeatherRequestType.WEATHER_REQUEST_HOURLY;
    /**
     * Arms requestTimeout: the timeout cancels and reports only when a caller set this to true,
     * and any main response clears it.
     */
    private boolean cancelRequested = false;
    private boolean hourlyInProgress = false;
    /**
     * Passed back unchanged as the third argument of the main request's result and error
     * callbacks.
     */
    private String responseTag = "";
    // Volley's cancelAll compares tags by identity, so each timeout cancels with the very tag
    // object its request was sent with.
    private String requestTag;
    private String hourlyTag;

    public WeatherFetcher(WeatherListener listener) {
        this.listener = listener;
    }

    public WeatherFetcher(WeatherRequestType requestType, WeatherListener listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void setResponseTag(String responseTag) {
        this.responseTag = responseTag;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    /**
     * updateTime is a millisecond timestamp, and a value of 0 or less always fetches. For example,
     * data updated 10 minutes ago gives 600000, which is below 900000, so the listener gets error
     * -101 with an empty message and nothing is sent.
     */
    public void refreshWeatherData(double latitude, double longitude, long updateTime) {
        DebugLog.loge("getWeatherData");
        // skip the request when the data was updated less than 15 minutes ago
        if (updateTime > 0 && System.currentTimeMillis() - updateTime < 900000L) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: "
                    + "\nCurrent Time: " + com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + com.utility.UtilsLib.getDateTime(updateTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        } else {
            fetchWeatherData(latitude, longitude);
        }
    }

    /**
     * Same as refreshWeatherData with an 1800000 ms window: data 20 minutes old (1200000) is still
     * refused, while data 31 minutes old is fetched.
     */
    public void refreshWeatherDataAfter30Min(double latitude, double longitude, long updateTime) {
        // skip the request when the data was updated less than 30 minutes ago
        if (updateTime > 0 && System.currentTimeMillis() - updateTime < 1800000L) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: "
                    + "\nCurrent Time: " + com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + com.utility.UtilsLib.getDateTime(updateTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        } else {
            fetchWeatherData(latitude, longitude);
        }
    }

    private void fetchWeatherData(double latitude, double longitude) {
        // While an hourly request is in flight, this call gets error -101 at once and no timeout
        // is posted.
        if (!hourlyInProgress) {
            RequestSender requestSender = new RequestSender();
            String url = UrlBuilder.buildForecastUrl(latitude, longitude);
            // The tag is "GET_WEATHER_DATA" plus the enum name, for example
            // "GET_WEATHER_DATAWEATHER_REQUEST".
            requestTag = "GET_WEATHER_DATA" + requestType.toString();
            requestSender.send(url, requestTag, true, new ResponseCallback() {

                @Override
                public void onResponse(boolean success, Object object) {
                    // Any response disarms requestTimeout, so a timeout that fires later does
                    // nothing.
                    cancelRequested = false;
                    if (success) {
                        String response = String.valueOf(object);
                        // Text is accepted only if it contains both "timezone" and "hourly".
                        // Anything else falls through to the error below, as a failed request
                        // does.
                        if (response != null && !response.isEmpty()
                                && response.contains("timezone") && response.contains("hourly")) {
                            if (listener != null) {
                                listener.onWeatherResult(requestType, response, responseTag);
                            }
                            return;
                        }
                    }

                    // The widget services read the message as the response tag of the failed
                    // place; it is "" for every caller that sets none.
                    if (listener != null) {
                        listener.onWeatherError(requestType, -101, responseTag);
                    }
                }
            });

            // Created lazily on the first fetch, on the calling thread's Looper, which then runs
            // requestTimeout.
            if (weatherHandler == null) {
                weatherHandler = new Handler();
            }
            // Removing first makes a repeated fetch restart the 10-second window instead of
            // stacking two timeouts.
            weatherHandler.removeCallbacks(requestTimeout);
            weatherHandler.postDelayed(requestTimeout, 10000);
        } else {
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        }
    }

    public void fetchWeatherDataHourly(double latitude, double longitude, long time) {
        if (!hourlyInProgress) {
            // Set before sending and cleared in the response callback or the timeout.
            hourlyInProgress = true;
            RequestSender requestSender = new RequestSender();
            String url = UrlBuilder.buildTimeMachineUrl(latitude, longitude, time);
            // Same tag pattern, giving "GET_WEATHER_DATAWEATHER_REQUEST_HOURLY", kept in hourlyTag
            // for hourlyTimeout.
            hourlyTag = "GET_WEATHER_DATA" + hourlyRequestType.toString();
            requestSender.send(url, hourlyTag, true, new ResponseCallback() {

                @Override
                public void onResponse(boolean success, Object object) {
                    hourlyInProgress = false;
                    if (success) {
                        String response = String.valueOf(object);
                        if (response != null && !response.isEmpty()
                                && response.contains("timezone") && response.contains("hourly")) {
                            if (listener != null) {
                                // The third argument is the requested time as text rather than
                                // responseTag, so 1500000000 arrives as "1500000000".
                                listener.onWeatherResult(hourlyRequestType, response, String.valueOf(time));
                            }
                            return;
                        }
                    }

                    if (listener != null) {
                        listener.onWeatherError(hourlyRequestType, -101, "");
                    }
                }
            });

            if (hourlyHandler == null) {
                hourlyHandler = new Handler();
            }
            // Restarts the hourly 10-second window on its own handler, so it is managed apart from
            // the main request's timeout.
            hourlyHandler.removeCallbacks(hourlyTimeout);
            hourlyHandler.postDelayed(hourlyTimeout, 10000);
        } else {
            if (listener != null) {
                listener.onWeatherError(hourlyRequestType, -101, "");
            }
        }
    }

    Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            // With cancelRequested false, this does nothing even if no response has come.
            if (cancelRequested) {
                DebugLog.loge("Cancel get weather data");
                // requestTag holds the tag object of the most recent main request.
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "");
                }
            }
        }
    };
    Runnable hourlyTimeout = new Runnable() {
        @Override
        public void run() {
            // Reports a timeout only if no response arrived within 10000 ms. The cancelled request
            // sends no callback, so the fetcher is freed here for later requests.
            if (hourlyInProgress) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyInProgress = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll(hourlyTag);
                if (listener != null) {
                    listener.onWeatherError(hourlyRequestType, -101, "");
                }
            }
        }
    };
}
