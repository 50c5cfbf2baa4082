/*
 * Process-wide statics: fixed ids for the hourly and daily cards, ad flags and a counter, and ad
 * views kept across screens. Each Registry collects members for one kind of change; whoever makes
 * the change calls notifyChanged on the matching registry, which calls the one callback its
 * members share. Members stay in the lists until they unregister.
 */
package com.solterio.weather.forecast.weather.weather;

import android.view.View;

import com.solterio.weather.forecast.weather.weather.callbacks.activity.ActivityCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.fragment.FragmentCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.screen.ScreenCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.update.UpdateCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared ad views, list ids and the registries the screens join so that a changed setting
 * redraws what is on screen.
 */
public class CardIds {
    public static final int hourlyCardId = 1;
    public static final int dailyCardId = 2;
    public static int screenOpenCount;
    public static boolean showAdsTwo;
    public static boolean showNativeHomePage;
    /**
     * Shared across screens; a View can have only one parent, so a screen must detach one before
     * another adds it.
     */
    public static View bannerAd, bannerAdView, dayDetailBannerAd, listBannerAd, nativeHomePageAd;

    public static abstract class Registry<T> {
        private final List<T> members = new ArrayList<>();

        public void register(T member) {
            // Duplicates are found with equals, so registering twice still gives one callback per
            // change.
            if (!members.contains(member)) members.add(member);
        }

        public void unregister(T member) {
            // Removing a member that is not registered does nothing.
            members.remove(member);
        }

        public void notifyChanged() {
            // Iterates over a copy so a member may register or unregister inside its callback
            // without a ConcurrentModificationException; such changes apply from the next notify.
            for (T member : new ArrayList<>(members)) onChanged(member);
        }

        protected abstract void onChanged(T member);
    }

    /** The temperature unit changed. */
    public static final Registry<ActivityCallbacks> temperatureUnitListeners = new Registry<ActivityCallbacks>() {
        protected void onChanged(ActivityCallbacks member) {
            member.onTemperatureUnitChanged();
        }
    };

    /** The distance unit changed. */
    public static final Registry<FragmentCallbacks> distanceUnitListeners = new Registry<FragmentCallbacks>() {
        protected void onChanged(FragmentCallbacks member) {
            member.onDistanceUnitChanged();
        }
    };

    /** The time format changed. */
    public static final Registry<UpdateCallbacks> timeFormatListeners = new Registry<UpdateCallbacks>() {
        protected void onChanged(UpdateCallbacks member) {
            member.onTimeFormatChanged();
        }
    };

    /**
     * notifyChanged on this registry calls updateTime on every member.
     */
    public static final Registry<ScreenCallbacks> screenStateHelper = new Registry<ScreenCallbacks>() {
        protected void onChanged(ScreenCallbacks member) {
            member.updateTime();
        }
    };
}
