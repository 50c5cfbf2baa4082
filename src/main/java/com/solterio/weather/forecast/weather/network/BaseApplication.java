/*
 * Application object that keeps a static reference to itself and owns a lazily built Volley
 * request queue. It also tracks a static active flag toggled by setActive and setInactive. On
 * first start it writes default display settings to preferences. LocationDetector and
 * WeatherFetcher cancel their timed-out requests through getInstance().getRequestQueue().
 */
package com.solterio.weather.forecast.weather.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.Settings;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();

    private RequestQueue requestQueue;

    private static BaseApplication instance;
    /**
     * Static, so it is shared across the process and starts false until setActive runs.
     */
    private static boolean isActive = false;

    public BaseApplication() {
    }

    public static boolean isActive() {
        return isActive;
    }

    public static void setActive() {
        BaseApplication.isActive = true;
    }

    public static void setInactive() {
        BaseApplication.isActive = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use from the application context and then reused, so every add and
        // cancelAll on this instance reaches the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * cancelAll on the queue later finds requests by this tag, so all requests added with a null
     * or empty tag share TAG and are cancelled together.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned here so that getInstance returns the running application from this point on.
        instance = this;
        MultiDex.install(this);
        // The drawer saves its toggles only while KEY_REMEMBER is "true", so the first start stores
        // the default Settings under the keys every screen reads, once.
        if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            // A fresh Settings supplies the defaults: "false" for 12-hour time, "false" for
            // Fahrenheit and "true" for km distance.
            Settings settings = new Settings();
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
            PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
            PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", String.valueOf(settings.isDistanceKm), this);
            // Once this is stored, parseBoolean("true") yields true, so this block is skipped on
            // later starts.
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
