/*
 * Drives MainActivity under Robolectric with two saved places and StandInServer answering its
 * requests. showsForecast checks a home page against the forecast that ApplicationModules holds
 * for the same coordinates: the toolbar title, the rounded temperature in the shown unit, the
 * summary, and 48 hourly and 7 daily items. The first activity fills from a fetch. A second
 * activity must draw A at once, and then page to B, open and close the hourly list, and open a
 * day's detail. page finds a HomeWeatherFragment's view by the formatted address in its "Address"
 * argument, and waitFor polls because fetched answers reach the views only after the main looper
 * runs.
 */
package com.solterio.weather.forecast.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.fragments.HomeWeatherFragment;
import com.solterio.weather.forecast.weather.fragments.NavigationDrawerFragment;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.models.weather.Currently;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * These strings must equal the formatted addresses saved in setUp, because page() and the
     * toolbar title are matched against them.
     */
    private static final String A = "Hanoi, Vietnam", B = "Recife, Brazil";

    @Before
    public void setUp() {
        StandInServer.start();
        // Saved before any activity is built, so MainActivity starts with both places; the test
        // relies on B being pager item 1.
        Preference.saveAddressList(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(place(A, 21.03, 105.85), place(B, -8.05, -34.88))));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void homePagesAndLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity has no cached forecast, so A's summary stays empty until the fetch
        // for A is answered and drawn.
        waitFor(() -> !text(page(activity, A), R.id.tvSummary).isEmpty());
        showsForecast(activity, A, 21.03, 105.85);
        // A unit switch redraws B too, not loaded yet
        CardIds.temperatureUnitListeners.notifyChanged();

        // Started again: drawn from the cache at once
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no waitFor here, so these checks pass only if the page is filled from the data
        // saved during the first activity's fetch.
        showsForecast(again, A, 21.03, 105.85);

        // Selecting item 1 is what starts B's load; pageB is captured before the load and then
        // polled until its summary fills.
        again.getPagerView().setCurrentItem(1);
        View pageB = page(again, B);
        waitFor(() -> !text(pageB, R.id.tvSummary).isEmpty());
        showsForecast(again, B, -8.05, -34.88);

        // Opens the hourly screen; the wait requires its list to reach 48 rows, matching the
        // hourly item count checked in showsForecast.
        pageB.findViewById(R.id.llMoreHour).performClick();
        waitFor(() -> again.hourlyFragment.getView() != null
                && ((ListView) again.hourlyFragment.getView().findViewById(R.id.lvHour)).getCount() == 48);
        // Back must remove the hourly fragment and restore what that screen changed: ll_main is
        // visible again and the drawer is unlocked.
        again.onBackPressed();
        waitFor(() -> again.hourlyFragment.getView() == null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_main).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // A tapped day opens its 24 hours, asked for that day's time.
        ((RecyclerView) pageB.findViewById(R.id.rvDay)).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> again.dayDetailFragment.getView() != null
                && ((ListView) again.dayDetailFragment.getView().findViewById(R.id.lvHour)).getCount() == 24);
        // The tapped day's time comes from B's cached forecast; hourly data stored under exactly
        // that time proves the detail request used it.
        long day = ApplicationModules.getInstance().getWeatherData(again, -8.05, -34.88).getDaily().getData().get(2).getTime();
        assertNotNull(ApplicationModules.getInstance().getHourlyWeatherData(again, day));
    }

    /**
     * The expected values come from the cache rather than the views. getTemperature is treated as
     * Fahrenheit and converted unless the page shows "F". For example, unit "F" with 71.6 expects
     * the label "72".
     */
    private static void showsForecast(MainActivity activity, String name, double lat, double lng) {
        View page = page(activity, name);
        Currently now = ApplicationModules.getInstance().getWeatherData(activity, lat, lng).getCurrently();
        String unit = text(page, R.id.tvTypeTemperature);
        String title = String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Output for reading the test log only; no assertion depends on it.
        System.out.println("Home screen: " + title + ", " + text(page, R.id.tvTemperature) + "°" + unit + ", " + text(page, R.id.tvSummary));
        assertEquals(name, title);
        double f = now.getTemperature();
        // parseInt fails the test if the label holds anything other than an optional sign and
        // digits, so the unit must stay in its own view.
        assertEquals(Math.round("F".equals(unit) ? f : WeatherUtils.fahrenheitToCelsius(f)), Integer.parseInt(text(page, R.id.tvTemperature)));
        assertEquals(now.getSummary(), text(page, R.id.tvSummary));
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    /**
     * Returns null when no added fragment matches, and the caller's text() then fails with a
     * NullPointerException.
     */
    private static View page(MainActivity activity, String name) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeWeatherFragment
                    && name.equals(((Address) fragment.getArguments().getSerializable("Address")).getFormatted_address())) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * Builds an Address carrying the given name and a Geometry at lat and lng; the same helper
     * appears in RadarActivityTest.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Runs up to 100 rounds, each idling the main looper and then sleeping 50 ms, which is about 5
     * s. Idling runs the callbacks posted by answered requests, and sleeping gives background
     * threads time. The final call asserts, so a timeout fails the test instead of passing
     * silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
