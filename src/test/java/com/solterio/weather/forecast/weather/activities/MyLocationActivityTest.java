/*
 * Exercises MyLocationActivity with StandInServer answering place searches and with location
 * permissions granted before the activity is built. One test searches for and picks two places,
 * removes one through its row's remove button, and then picks the remaining one, checking what
 * Preference stores and the extras of the result intent. The other test checks the
 * current-location box and follows the location through LocationService and
 * FetchAddressIntentService, until an address is stored under "KEY_OBJECT_ADDRESS" and heads the
 * address list. Searches and geocoding answer asynchronously, so both tests poll with waitFor.
 */
package com.solterio.weather.forecast.weather.activities;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.service.FetchAddressIntentService;
import com.solterio.weather.forecast.weather.service.LocationService;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private MyLocationActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Granted before setup, so the location checks made by the activity and by LocationService
        // already find both permissions allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void searchedPlacesAreSavedAndOneRemoved() throws Exception {
        // With the search field still empty, the click only shows the places_empty_search toast.
        activity.findViewById(R.id.btn_search_place).performClick();
        assertEquals(activity.getString(R.string.places_empty_search), ShadowToast.getTextOfLatestToast());

        addPlace("Sofia");
        addPlace("Lisbon");
        ArrayList<Address> saved = Preference.getAddressList(activity);
        assertEquals(2, saved.size());
        // Different latitudes show that each search saved its own result, rather than the same
        // place twice.
        assertNotEquals(saved.get(0).getGeometry().getLocation().getLat(),
                saved.get(1).getGeometry().getLocation().getLat(), 1e-6);

        ListView savedList = (ListView) activity.findViewById(R.id.lv_saved_places);
        // getView builds a fresh row for position 0 outside the laid-out list; its remove button
        // still acts on the first saved place.
        savedList.getAdapter().getView(0, null, savedList).findViewById(R.id.btn_remove_place).performClick();
        saved = Preference.getAddressList(activity);
        assertEquals(1, saved.size());
        // Removing a place marks the result intent with KEY_ADDRESS_LIST_BE_CHANGED true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("KEY_ADDRESS_LIST_BE_CHANGED", false));

        // Picking the one remaining place returns its formatted address in KEY_FORMATTED_ADDRESS
        // and finishes the activity.
        savedList.performItemClick(null, 0, 0);
        assertEquals(saved.get(0).getFormatted_address(),
                shadowOf(activity).getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void currentLocationIsStoredThroughTheRelay() throws Exception {
        ((CompoundButton) activity.findViewById(R.id.cb_current_location)).setChecked(true);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", activity));
        assertEquals(LocationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Built directly, because Robolectric records started services without running them.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // Play services are checked without an exception (which would broadcast at once).
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.droidteam.weather.location.service".equals(i.getAction())));
        Location location = new Location("gps");
        location.setLatitude(42.6977);
        location.setLongitude(23.3219);
        // These coordinates are fed in as a GPS fix; the stored address must keep the latitude to
        // within 1e-4.
        service.onLocationChanged(location);
        // The Geocoder finds nothing under Robolectric, so the relay's reverse geocode answers.
        Robolectric.buildIntentService(FetchAddressIntentService.class,
                shadowOf(activity).getNextStartedService()).create().handleIntent();
        final Context context = activity;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context) != null;
            }
        });
        // The stored address must match the fix, carry a non-empty name, and equal the first entry
        // of ApplicationModules.getAddressList, so the current location goes to index 0.
        Address stored = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        assertEquals(42.6977, stored.getGeometry().getLocation().getLat(), 1e-4);
        assertFalse(stored.getFormatted_address().isEmpty());
        assertEquals(stored.getFormatted_address(),
                ApplicationModules.getAddressList(context).get(0).getFormatted_address());
    }

    /**
     * Types the name, runs the search, waits for at least one result and picks the first, which
     * saves that place.
     */
    private void addPlace(String name) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search_place)).setText(name);
        activity.findViewById(R.id.btn_search_place).performClick();
        final ListView results = (ListView) activity.findViewById(R.id.lv_search_results);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.getAdapter().getCount() > 0;
            }
        });
        results.performItemClick(null, 0, 0);
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, and the final assertion fails the test on a
     * timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
