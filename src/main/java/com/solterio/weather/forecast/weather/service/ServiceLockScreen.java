/*
 * Owns one ReceiverLockScreen registration for as long as the service lives: created in onCreate
 * and removed in onDestroy. The service is started, not bound.
 */
package com.solterio.weather.forecast.weather.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the lock screen is on (the drawer's and the lock screen's own toggles start and stop
 * it) and keeps ReceiverLockScreen registered for screen-on, which a manifest cannot declare.
 */
public class ServiceLockScreen extends Service {
    private ReceiverLockScreen receiverLockScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        receiverLockScreen = new ReceiverLockScreen();
        // ACTION_SCREEN_ON reaches only receivers registered at runtime, so this registration is
        // what lets the receiver see it.
        registerReceiver(receiverLockScreen, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so screen-on keeps being watched.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiverLockScreen);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
