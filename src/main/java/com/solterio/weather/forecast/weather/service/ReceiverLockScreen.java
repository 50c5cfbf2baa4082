/*
 * Reads the phone's call state into two flags on each broadcast and uses them, together with the
 * lock-screen setting and the network state, to choose between restarting the LockScreen service
 * and refreshing the widgets.
 */
package com.solterio.weather.forecast.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.solterio.weather.forecast.weather.util.PermissionHelper;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * On screen-on or boot with a network connection, restarts the LockScreen service unless a call is
 * ringing or active. Every other case only refreshes the widgets. Boot with the lock screen on also
 * starts ServiceLockScreen again, which keeps this receiver registered for screen-on.
 */
public class ReceiverLockScreen extends BroadcastReceiver {
    /**
     * Call-state flags, set only while the phone-state permission is held; without it they keep
     * their last values, false on a new instance.
     */
    public volatile boolean offHook = false;
    public volatile boolean ringing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PermissionHelper.getInstance().hasReadPhoneStatePermission(context)) {
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing leaves offHook as it was, off-hook clears ringing, and idle clears both.
            int callState = telephony.getCallState();

            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    ringing = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    offHook = true;
                    ringing = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    offHook = false;
                    ringing = false;
                    break;
            }
        }

        // After a reboot, ServiceLockScreen must run again to keep watching for screen-on.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED) && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }
        // Without a network, every action only refreshes the widgets.
        if (UtilsLib.isNetworkConnect(context)) {
            if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                if (!offHook && !ringing && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    try {
                        Intent lockScreenIntent = new Intent(context, LockScreen.class);
                        // Stopping and then starting with the same intent restarts a LockScreen
                        // service that is already running.
                        context.stopService(lockScreenIntent);
                        lockScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startService(lockScreenIntent);
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                } else {
                    // During a ringing or active call, or with the lock-screen setting off, the
                    // widgets refresh instead.
                    WeatherUtils.updateWidgets(context);
                }
            } else {
                WeatherUtils.updateWidgets(context);
            }
        } else {
            WeatherUtils.updateWidgets(context);
        }
    }
}
