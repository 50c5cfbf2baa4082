/*
 * Ties each screen's life to the unit listener registries. It registers after the parent's
 * onCreate and leaves before the parent's onDestroy, so a destroyed activity is not notified of
 * temperature or distance unit changes.
 */
package com.solterio.weather.forecast.weather.base;

import android.content.Context;
import android.os.Bundle;

import com.solterio.weather.forecast.weather.weather.CardIds;
import com.solterio.weather.forecast.weather.weather.callbacks.activity.ActivityCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.fragment.FragmentCallbacks;

/**
 * Joins the unit registries the drawer notifies while the activity exists; subclasses override
 * onTemperatureUnitChanged / onDistanceUnitChanged. Extends the activities.BaseActivity so
 * that the drawer's fragment, which takes the current activity as its context, gets this screen.
 */
public class BaseActivity extends com.solterio.weather.forecast.weather.activities.BaseActivity implements ActivityCallbacks, FragmentCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registries hold this activity until onDestroy; a subclass that skips
        // super.onDestroy stays registered.
        CardIds.temperatureUnitListeners.register(this);
        CardIds.distanceUnitListeners.register(this);
    }

    @Override
    protected void onDestroy() {
        CardIds.temperatureUnitListeners.unregister(this);
        CardIds.distanceUnitListeners.unregister(this);
        super.onDestroy();
    }

    /**
     * Lets callbacks that only know the interfaces reach this activity as a Context.
     */
    public Context getActivityContext() {
        return this;
    }
}
