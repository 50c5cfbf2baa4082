/*
 * Stateless helpers around forecasts: unit conversion, icon and background lookup by forecast icon
 * name, preference flags, widget and notification refresh, encoding, and a few UI and system
 * queries. The icon lookups rely on ICON_NAMES, ICONS and BACKGROUNDS sharing one index order.
 * notifyWeatherUpdated is the entry after a saved forecast changes: it broadcasts updates to both
 * widget providers and restarts the notification service when the ongoing notification is on. The
 * only mutable state is the single loading dialog shared by showLoadingDialog and
 * dismissLoadingDialog.
 */
package com.solterio.weather.forecast.weather.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bgrealtimeforecast.weather.R;
import com.google.gson.Gson;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.service.NotificationService;
import com.solterio.weather.forecast.weather.widgets.WidgetProvider;
import com.solterio.weather.forecast.weather.widgets.WidgetProviderTrans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

/**
 * Forecast helpers. Forecasts arrive in Fahrenheit, mph, inches and hPa; the converters here
 * turn them into the units the settings choose.
 */
public class WeatherUtils {
    /**
     * Position i here matches position i in ICONS and BACKGROUNDS; a new name needs an entry at
     * the same position in both arrays.
     */
    private static final List<String> ICON_NAMES = Arrays.asList("clear-day", "clear-night", "rain", "snow",
            "sleet", "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night");
    private static final int[] ICONS = {R.drawable.ic_weather_clear_day, R.drawable.ic_weather_clear_night,
            R.drawable.ic_weather_rain, R.drawable.ic_weather_snow, R.drawable.ic_weather_sleet,
            R.drawable.ic_weather_wind, R.drawable.ic_weather_fog, R.drawable.ic_weather_cloudy,
            R.drawable.ic_weather_partly_cloudy_day, R.drawable.ic_weather_partly_cloudy_night};
    private static final int[] BACKGROUNDS = {R.drawable.bg_clear_day, R.drawable.bg_clear_night,
            R.drawable.bg_rain, R.drawable.bg_snow, R.drawable.bg_sleet, R.drawable.bg_wind, R.drawable.bg_fog,
            R.drawable.bg_cloudy, R.drawable.bg_partly_cloudy_day, R.drawable.bg_partly_cloudy_night};
    /**
     * Eight points 45 degrees apart, from north turning clockwise.
     */
    private static final String[] WIND_DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /**
     * At most one loading dialog is held here between show and dismiss; it keeps a reference to
     * the context it was shown in.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Base64 of the UTF-8 bytes, URL-safe, without padding or line breaks.
     */
    public static String encodeParam(String param) {
        // Example: "a b" becomes YSBi with no = padding; URL_SAFE writes - and _ where standard
        // Base64 has + and /.
        return Base64.encodeToString(param.getBytes(Charset.forName("UTF-8")),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }

    public static String encodeQueryValue(String value) {
        try {
            // Form encoding, so spaces become +: "New York" gives New+York.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The location key forecasts are saved and looked up under, e.g. "10.5,106.7"; the same text
     * as the fetch tag latitude + "," + longitude.
     */
    public static String buildAddressId(double latitude, double longitude) {
        // Double.toString formats each number, so 10.0 stays "10.0" and values below 0.001 come
        // out in E notation; keys only match when built by this same call.
        return latitude + "," + longitude;
    }

    /**
     * Returns null for an answer that is not a forecast.
     */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Any exception Gson throws, such as on malformed JSON, becomes null, so callers must
            // check the result.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Example: 212 gives 180 * 5 / 9 = 100; all in double, so nothing truncates.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // Example: 100 gives 100 * 9 / 5 + 32 = 212.
        return celsius * 9 / 5 + 32;
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static boolean usesMmHg(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_PRESSURE_MMHG", context);
    }

    /**
     * hPa to whole mmHg.
     */
    public static long toMmHg(double hectopascals) {
        // Example: 1013.25 hPa times 0.750062 is about 760.0003, rounded to 760.
        return Math.round(hectopascals * 0.750062);
    }

    public static boolean usesMetersPerSecond(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_WIND_SPEED_MS", context);
    }

    public static double toMetersPerSecond(double milesPerHour) {
        // 10 mph gives 4.4704 m/s.
        return milesPerHour * 0.44704;
    }

    public static double toKilometersPerHour(double milesPerHour) {
        // 10 mph gives 16.09344 km/h.
        return milesPerHour * 1.609344;
    }

    public static double inchesToMillimeters(double inches) {
        // 0.5 in gives 12.7 mm.
        return inches * 25.4;
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    /**
     * The forecast's English summary; "" when there is none.
     */
    public static String getLocalizedSummary(String summary, Context context) {
        // The context is not read; a non-null summary is returned exactly as given.
        return summary == null ? "" : summary;
    }

    /**
     * The compass point (of eight) the wind blows from, for a bearing in degrees.
     */
    public static String getWindDirection(int bearing, Context context) {
        // Rounds to the nearest 45-degree sector and wraps with % 8. Example: 350 / 45 = 7.78
        // rounds to 8, 8 % 8 = 0, so N; 100 gives 2.22, rounds to 2, so E. Bearings must be -22 or
        // more to keep the index non-negative; 360 and above wrap.
        return WIND_DIRECTIONS[(int) Math.round(bearing / 45.0) % 8];
    }

    /**
     * The weather icon for a forecast icon name; the cloudy icon for an unknown name.
     */
    public static int getIconResource(String icon) {
        int index = ICON_NAMES.indexOf(icon);
        // indexOf compares with equals, so case must match exactly; null also takes the default.
        return index < 0 ? R.drawable.ic_weather_cloudy : ICONS[index];
    }

    /**
     * The background for a forecast icon name; bg1 for an unknown name.
     */
    public static int getBackgroundForIcon(String icon) {
        int index = ICON_NAMES.indexOf(icon);
        // Uses the same index as getIconResource, so a name's icon and background always
        // correspond.
        return index < 0 ? R.drawable.bg1 : BACKGROUNDS[index];
    }

    public static void updateWidget(Context context) {
        sendWidgetUpdate(context, WidgetProvider.class);
    }

    public static void updateTransWidget(Context context) {
        sendWidgetUpdate(context, WidgetProviderTrans.class);
    }

    public static void updateWidgets(Context context) {
        // Refreshes both widget styles; either may have no placed instances.
        updateWidget(context);
        updateTransWidget(context);
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE explicitly to the provider class, carrying the ids of every
     * placed instance of it; with none placed the array is empty.
     */
    private static void sendWidgetUpdate(Context context, Class<?> provider) {
        Intent intent = new Intent(context, provider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider)));
        context.sendBroadcast(intent);
    }

    /**
     * A saved forecast changed: the widgets and, when it is on, the ongoing notification redraw.
     */
    public static void notifyWeatherUpdated(Context context) {
        updateWidgets(context);
        // When the flag is off the notification is not touched. On a service already running,
        // startService only delivers another onStartCommand rather than creating a second
        // instance.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
            context.startService(new Intent(context, NotificationService.class));
        }
    }

    public static void showLoadingDialog(Context context, String message) {
        // Dismisses any earlier dialog first, so only one is ever held and none is left on screen
        // without a reference.
        dismissLoadingDialog();
        // Indeterminate and cancelable; if the user cancels it, the field keeps pointing at it
        // until dismissLoadingDialog runs.
        loadingDialog = ProgressDialog.show(context, null, message, true, true);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog had already gone, so its context is not held afterwards.
        loadingDialog = null;
    }

    /**
     * Sizes a dialog's content to a percentage of the screen; -1 keeps that side wrapping its
     * content.
     */
    public static void setDialogSize(Context context, View view, int widthPercent, int heightPercent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Example: a 1080-pixel-wide screen at 90 percent gives 1080 * 90 / 100 = 972. Multiplying
        // first keeps precision, and the integer division truncates.
        params.width = widthPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.widthPixels * widthPercent / 100;
        params.height = heightPercent < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : metrics.heightPixels * heightPercent / 100;
        view.setLayoutParams(params);
    }

    public static boolean canDrawOverlays(FragmentActivity activity) {
        // Before API 23 overlays need no runtime grant, so they count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the system screen for this app's overlay permission; the result comes back for
     * request code MainActivity.REQUEST_OVERLAY_PERMISSION.
     */
    public static void requestOverlayPermission(FragmentActivity activity) {
        // The package: URI opens this app's own entry rather than the list of all apps.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), MainActivity.REQUEST_OVERLAY_PERMISSION);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android 8 and later this lists only the caller's own services, which still covers
        // checking a class of this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so the answer is per class, not per instance.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        // Adds on top of whatever the container holds; nothing is replaced and nothing goes on the
        // back stack.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commit();
    }
}
