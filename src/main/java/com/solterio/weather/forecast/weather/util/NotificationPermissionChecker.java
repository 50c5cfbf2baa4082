/*
 * Wraps a context so callers can ask whether notifications are enabled for this app.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user allows this app's notifications.
 */
public class NotificationPermissionChecker {
    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Queried through NotificationManagerCompat on every call; nothing is cached here.
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
