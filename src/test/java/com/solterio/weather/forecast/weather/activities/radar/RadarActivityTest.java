/*
 * Opens RadarActivity on the second of three saved places, with the wind layer and Celsius preset.
 * It checks the URL that the radar WebView loads as the place, the layer and the temperature unit
 * change. The next and previous arrows wrap around the place list: from C, next gives A, and two
 * steps back from A give B. lastUrl idles the main looper first, so loads posted by clicks have
 * already run. Back must return the name of the place last shown.
 */
package com.solterio.weather.forecast.weather.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.CardIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {
    /**
     * No server is started here; the assertions read only the URL that Robolectric's WebView
     * records, not any loaded content.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private RadarActivity activity;

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles before every read, because clicks and unit changes post the reload instead of
        // loading at once.
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private String shownAddress() {
        return ((TextView) activity.findViewById(R.id.tv_address_radar)).getText().toString();
    }

    private String scaleUnit() {
        return ((TextView) activity.findViewById(R.id.tv_type_temperate_radar)).getText().toString();
    }

    @Test
    public void opensOnPlaceAndFollowsPlacesLayersAndUnits() {
        ArrayList<Address> places = new ArrayList<>();
        places.add(place("Place A", 48.85, 2.35));
        places.add(place("Place B", 40.71, -74.0));
        places.add(place("Place C", 35.68, 139.69));
        Preference.saveAddressList(context, places);
        PreferenceHelper.setRadarType(context, "WIND");
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
        // The activity must find Place B by an id built from the same coordinates, so
        // buildAddressId has to give the same id as for the saved address.
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_ID", WeatherUtils.buildAddressId(40.71, -74.0));
        activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();

        assertEquals("Place B", shownAddress());
        // The URL is passed as the failure message so that a mismatch shows it. "-74.0" shows the
        // coordinates are written with a decimal part.
        assertTrue(lastUrl(), lastUrl().contains("lat=40.71&lon=-74.0&"));
        assertTrue(lastUrl().contains("overlay=wind"));
        // Sized to the screen once the banner fails: 320x470 dp less the 56 dp bar and a 24 dp status bar.
        assertTrue(lastUrl(), lastUrl().contains("&width=320&height=390&"));
        assertEquals("° C", scaleUnit());

        activity.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Place C", shownAddress());
        assertTrue(lastUrl().contains("lat=35.68&lon=139.69&"));
        // Going next from the last place wraps to the first.
        activity.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Place A", shownAddress());
        activity.findViewById(R.id.iv_previous_radar).performClick();
        activity.findViewById(R.id.iv_previous_radar).performClick();
        assertEquals("Place B", shownAddress());
        assertTrue(lastUrl().contains("lat=40.71&lon=-74.0&"));

        // The layer menu: the temperature row (third layer) is picked.
        activity.findViewById(R.id.btn_drop_menu_radar).performClick();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rv_drop_menu);
        // Measure and layout make the RecyclerView create its rows; without them
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(context));
        assertEquals("Temperature", ((TextView) activity.findViewById(R.id.tv_type_radar)).getText().toString());
        assertTrue(lastUrl().contains("overlay=temp&"));
        // The temperature overlay carries the unit in its query with the degree sign
        // percent-encoded as UTF-8, which is what %C2%B0 is.
        assertTrue(lastUrl().contains("metricTemp=%C2%B0C"));

        // The drawer's temperature toggle saves the unit and tells the registry.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        // Only the stored preference changes and the registry is notified, yet the URL and the
        // scale label update for the same place, so the activity listens on
        // temperatureUnitListeners.
        CardIds.temperatureUnitListeners.notifyChanged();
        assertTrue(lastUrl().contains("metricTemp=%C2%B0F"));
        assertTrue(lastUrl().contains("lat=40.71&lon=-74.0&"));
        assertEquals("° F", scaleUnit());
        // The chart button hides the temperature scale with INVISIBLE, so it keeps its space in
        // the layout.
        activity.findViewById(R.id.btn_menu_chart_radar).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_temperature_radar).getVisibility());

        // After the round trip through the places, back returns the current place, Place B, as
        // ADDRESS_NAME.
        activity.onBackPressed();
        assertEquals("Place B", shadowOf(activity).getResultIntent().getStringExtra("ADDRESS_NAME"));
    }
}
