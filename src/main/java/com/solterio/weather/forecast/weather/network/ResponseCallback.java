/*
 * Single callback receiving a success flag and the response object, which the callers here turn
 * into text with String.valueOf.
 */
package com.solterio.weather.forecast.weather.network;

public interface ResponseCallback {
    void onResponse(boolean success, Object object);
}
