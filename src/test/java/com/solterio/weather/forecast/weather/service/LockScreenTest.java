/*
 * Tests the lock screen that appears over other apps when the screen turns on. cacheFirstPlace
 * caches one place with a hand-built forecast, so LockScreen can draw without a network. screenOn
 * starts ServiceLockScreen, broadcasts ACTION_SCREEN_ON and returns the LockScreen start it
 * caused; showLockScreen creates LockScreen from that intent and returns the newest window holding
 * the lock pager. The tests cover the cached display and the swipe unlock, fetching when nothing
 * is cached, the toast with no network, the settings dialog's toggle and Done button and how the
 * drawer toggle follows them, and the widget refresh when the lock screen is off.
 */
package com.solterio.weather.forecast.weather.service;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Before
    public void cacheFirstPlace() {
        Address place = new Address("Lisbon", false);
        place.setGeometry(new Geometry(new Location(38.7, -9.1)));
        Preference.saveAddressList(app, new ArrayList<>(Collections.singletonList(place)));
        // One point is reused for currently, for 48 hourly and for 7 daily entries; its
        // temperatureMin of 41 is what the lock screen shows as "Min: 5".
        String point = "{\"time\":0,\"icon\":\"rain\",\"temperature\":50,\"temperatureMin\":41}";
        WeatherEntity weather = WeatherUtils.parseWeather("{\"timezone\":\"UTC\",\"offset\":0,\"currently\":" + point
                + ",\"hourly\":{\"data\":[" + String.join(",", Collections.nCopies(48, point))
                + "]},\"daily\":{\"data\":[" + String.join(",", Collections.nCopies(7, point)) + "]}}");
        weather.setUpdatedTime(System.currentTimeMillis());
        weather.setAddressFormatted("Lisbon");
        // Saved under Lisbon's coordinates. The first test draws from this cache without
        // StandInServer running, while the second test replaces the place so that a fetch is
        // needed.
        ApplicationModules.getInstance().saveWeatherData(app, 38.7, -9.1, weather);
        // Overlay permission is granted, so LockScreen may add its window through the
        // WindowManager.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The LockScreen start that screen-on causes, or null. */
    private Intent screenOn(boolean lockScreen) {
        // The flag is saved before the service starts, so the screen-on handling reads the new
        // value.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", lockScreen, app);
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The started-service list is read without consuming it, and the intent is matched by a
        // class-name suffix; the result is null when screen-on started no LockScreen.
        return shadowApp.getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().endsWith(".LockScreen")).findAny().orElse(null);
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private View showLockScreen() {
        Robolectric.buildService(LockScreen.class, screenOn(true)).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last matching window wins, because the second test calls this twice and the earlier
        // window may still be attached; get() fails the test when none is found.
        return windows().stream().filter(v -> v.findViewById(R.id.viewpager_lock_screen) != null).reduce((older, newer) -> newer).get();
    }

    private boolean sent(String action) {
        return shadowApp.getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** The lock-screen toggle of a main screen's drawer, opened with the lock screen on. */
    private ToggleButton drawerLockToggle() {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        return (ToggleButton) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tg_lock_screen);
    }

    private boolean stopped(Class<?> service) {
        // Drains the stopped-service queue until the class is found, so every entry before the
        // match is consumed as well.
        for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int items(View view, int id) {
        return ((RecyclerView) view.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void screenOnShowsCachedWeatherAndUnlockBarRemovesIt() {
        View lock = showLockScreen();
        assertEquals("Lisbon", text(lock, R.id.tv_address_lock));
        assertTrue(text(lock, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertNotEquals("", text(lock, R.id.tv_time_day_lock));
        assertEquals("Min: 5", text(lock, R.id.tv_temperature_max_lock));
        assertEquals(48, items(lock, R.id.rv_hour_weather));
        assertEquals(7, items(lock, R.id.rv_day_lock_details));

        View bar = lock.findViewById(R.id.iv_unlock);
        // Drags from just inside the left padding to the full width at mid-height over 99 ms;
        // reaching the right edge unlocks and removes every window.
        float y = bar.getHeight() / 2f, end = bar.getWidth();
        bar.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, bar.getPaddingLeft() + 1, y, 0));
        bar.dispatchTouchEvent(obtain(0, 50, ACTION_MOVE, end, y, 0));
        bar.dispatchTouchEvent(obtain(0, 99, ACTION_UP, end, y, 0));
        assertEquals(Collections.emptyList(), windows());
    }

    @Test
    public void withoutCacheTheFetchedWeatherIsShownAndWithoutNetworkTheSpinnerStops() throws Exception {
        Address oslo = new Address("Oslo", false);
        oslo.setGeometry(new Geometry(new Location(59.9, 10.7)));
        // Oslo replaces Lisbon and has no cached forecast, so LockScreen must fetch it from
        // StandInServer.
        Preference.saveAddressList(app, new ArrayList<>(Collections.singletonList(oslo)));
        StandInServer.start();
        try {
            View lock = showLockScreen();
            // Polls the address label up to 200 times at 50 ms, because the fetched answer reaches
            // the view through the main looper.
            for (int i = 0; i < 200 && !"Oslo".equals(text(lock, R.id.tv_address_lock)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Oslo", text(lock, R.id.tv_address_lock));
            assertEquals(48, items(lock, R.id.rv_hour_weather));
        } finally {
            StandInServer.stop();
        }

        // With no active network, the second lock screen shows network_not_found and must stop its
        // refresh spinner instead of spinning forever.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        View offline = showLockScreen();
        assertEquals(app.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) offline.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void settingsToggleStopsServiceAndDoneUnlocks() {
        ToggleButton drawerToggle = drawerLockToggle();
        View lock = showLockScreen();
        lock.findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's toggle clears KEY_LOCK_SCREEN and stops ServiceLockScreen at once, before
        // Done is pressed.
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(stopped(ServiceLockScreen.class));

        dialog.findViewById(R.id.tvDoneLock).performClick();
        // Done broadcasts the unlock action, and the lock window goes away.
        assertTrue(sent("com.bgrealtimeforecast.weather.unlock"));
        assertFalse(windows().contains(lock));

        // The drawer's toggle follows, and one tap turns the lock screen on again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawerToggle.isChecked());
        while (shadowApp.getNextStartedService() != null) ;
        drawerToggle.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void afterDoneWithLockScreenKeptOnTheDrawerToggleStillTurnsItOff() {
        ToggleButton drawerToggle = drawerLockToggle();
        showLockScreen().findViewById(R.id.iv_setting_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDoneLock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Here the lock screen is still on after Done, so turning it off from the drawer first
        // asks with txt_off_lock_screen, and only the positive button clears the flag and stops
        // the service.
        drawerToggle.performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_off_lock_screen), ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(stopped(ServiceLockScreen.class));
    }

    @Test
    public void screenOnWithLockScreenOffOnlyRefreshesWidgets() {
        // With the flag off, screen-on starts no LockScreen but still broadcasts a widget update.
        assertNull(screenOn(false));
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }
}
