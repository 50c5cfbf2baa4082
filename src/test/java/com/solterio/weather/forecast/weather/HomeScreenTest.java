package com.solterio.weather.forecast.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        StandInServer.start();
        ArrayList<Address> places = new ArrayList<>();
        places.add(place("Hanoi, Vietnam", 21.03, 105.85));
        places.add(place("Recife, Brazil", -8.05, -34.88));
        Preference.saveAddressList(RuntimeEnvironment.getApplication(), places);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void pagesShowEachPlaceAndTheListsOpenAndGoBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pageA = page(activity, "Hanoi, Vietnam");
        waitFor(() -> !text(pageA, R.id.tvSummary).isEmpty());
        showsForecast(activity, "Hanoi, Vietnam", 21.03, 105.85);

        // Started again, the page is drawn from the cache before anything is asked.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsForecast(again, "Hanoi, Vietnam", 21.03, 105.85);

        again.getPagerView().setCurrentItem(1);
        View pageB = page(again, "Recife, Brazil");
        waitFor(() -> !text(pageB, R.id.tvSummary).isEmpty());
        showsForecast(again, "Recife, Brazil", -8.05, -34.88);

        pageB.findViewById(R.id.llMoreHour).performClick();
        idle();
        assertEquals(48, ((ListView) again.hourlyFragment.getView().findViewById(R.id.lvHour)).getAdapter().getCount());
        again.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_main).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(GravityCompat.START));

        // A day's row opens that day's 24 hours, asked for that day's time.
        ((RecyclerView) pageB.findViewById(R.id.rvDay)).findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> again.dayDetailFragment.getView() != null
                && ((ListView) again.dayDetailFragment.getView().findViewById(R.id.lvHour)).getCount() == 24);
    }

    private static void showsForecast(MainActivity activity, String name, double lat, double lng) {
        View page = page(activity, name);
        Currently now = ApplicationModules.getInstants().getWeatherData(activity, lat, lng).getCurrently();
        String unit = text(page, R.id.tvTypeTemperature);
        String title = String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Home screen shows " + title + ": " + text(page, R.id.tvTemperature) + "°" + unit + ", "
                + text(page, R.id.tvSummary));
        assertEquals(name, title);
        double temperature = "F".equals(unit) ? now.getTemperature() : WeatherUtils.fahrenheitToCelsius(now.getTemperature());
        assertEquals(Math.round(temperature), Integer.parseInt(text(page, R.id.tvTemperature)));
        assertEquals(now.getSummary(), text(page, R.id.tvSummary));
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
    }

    private static View page(MainActivity activity, String name) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeWeatherFragment
                    && name.equals(((Address) fragment.getArguments().getSerializable("Address")).getFormatted_address())) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page for " + name);
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
