/*
 * Wraps Volley's StringRequest in three layers. The context overload drops the context, the core
 * overload merges Volley's two listeners into one ResponseCallback, and the listener overload maps
 * that callback onto WeatherListener. Every request goes onto the application's shared queue under
 * a tag, so a caller can cancel its own requests by tag.
 */
package com.solterio.weather.forecast.weather.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * Sends a GET through the application's Volley queue under the given tag (which cancelAll uses)
 * and hands the body, or the VolleyError, back on the main thread.
 */
public class RequestSender {

    /**
     * The context is the caller's; the request still goes to the application's queue.
     */
    public void send(Context context, String url, String tag, boolean shouldCache, ResponseCallback callback) {
        send(url, tag, shouldCache, callback);
    }

    /**
     * success is true with the body as a String, false with the VolleyError.
     */
    public void send(String url, String tag, boolean shouldCache, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResponse(false, error);
            }
        });
        // With caching off, Volley neither reads nor writes its cache for this request, so every
        // call reaches the network.
        request.setShouldCache(shouldCache);
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * The body goes to onWeatherResult with the tag; a failed request to onWeatherError with -101.
     */
    public void send(String url, final String tag, boolean shouldCache, final WeatherListener listener,
                     final WeatherRequestType requestType) {
        send(url, tag, shouldCache, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, Object object) {
                if (success) {
                    listener.onWeatherResult(requestType, String.valueOf(object), tag);
                } else {
                    // The third argument is String.valueOf of the VolleyError, so the listener
                    // receives the error's text in that slot.
                    listener.onWeatherError(requestType, -101, String.valueOf(object));
                }
            }
        });
    }
}
