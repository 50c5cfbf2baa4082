/*
 * Lazily created single instance that checks the READ_PHONE_STATE and ACCESS_FINE_LOCATION grants
 * and can request the phone-state permission. The checks answer at once; the request is
 * asynchronous and its outcome reaches the activity's permission result callback.
 */
package com.solterio.weather.forecast.weather.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the runtime permissions the services need.
 */
public class PermissionHelper {
    private static PermissionHelper instance;

    /**
     * Created on first call; the object holds no state, so any instance behaves the same.
     */
    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean hasReadPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only fine location is checked, so a coarse-only grant returns false.
     */
    public boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPhoneStatePermission(Activity activity) {
        // 1103 is the request code the activity's onRequestPermissionsResult receives.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1103);
    }
}
