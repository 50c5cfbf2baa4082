package com.solterio.weather.forecast.weather.widgets;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.activities.SettingActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.BaseApplication;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.service.NotificationService;
import com.solterio.weather.forecast.weather.service.WidgetService;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * createWidget runs the given provider's update for a new id, and getViewFor gives the view
     * built from the RemoteViews that widget last received.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /** Volley requests queued and not yet answered. */
    private final AtomicInteger openRequests = new AtomicInteger();

    @Before
    public void start() {
        // Must run before any widget exists, because it sets the URLs; stop() clears both
        // properties, which also removes a relay URL a test sets by hand.
        StandInServer.start();
        BaseApplication.getInstance().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Volley delivers a response before it reports the request finished, so a request
                // queued from a response handler is counted first and the count stays above zero
                // across a chain.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) openRequests.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) openRequests.decrementAndGet();
            }
        });
    }

    @After
    public void stop() { StandInServer.stop(); }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private String text(int widgetId, int id) {
        // Throws if the id is missing or not a TextView, so read only after a click or refresh has
        // let the latest update run.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void click(int widgetId, int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        // The click fires the view's pending intent, whose broadcast reaches the provider only
        // when the main looper is idled.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the started refresh services until every request, and each one that an answer sends, is
     * answered (Robolectric gives both providers each widget update, so both services may fetch
     * one place), then lets the widgets redraw.
     */
    private void refresh() throws Exception {
        Intent intent;
        // Each returned intent is removed, so every recorded start runs once, and a service
        // started during another's startCommand is picked up by the same loop.
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService((Class<Service>) service, intent).create().startCommand(0, 1);
        }
        // Volley answers on its own threads and posts to the main looper, hence a pause then an
        // idle each round; after 200 rounds, about 10 s, it gives up and the later assertions
        // report the failure.
        for (int i = 0; i < 200 && openRequests.get() > 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Advances the paused clock by 1100 ms so tasks posted with up to that delay also run.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void drawsTheFirstPlaceAndMovesBetweenPlaces() throws Exception {
        // Saved order is page order: Lisbon is position 0, Oslo position 1.
        Preference.saveAddressList(context,
                new ArrayList<>(Arrays.asList(place("Lisbon", 38.72, -9.14), place("Oslo", 59.91, 10.75))));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        int plain = widgets.createWidget(WidgetProvider.class, R.layout.view_widget_trans);
        // Nothing is cached yet: the plain widget asks WidgetService.
        assertEquals(WidgetService.class.getName(), shadowOf(context).peekNextStartedService().getComponent().getClassName());
        refresh();
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, 38.72, -9.14);
        long fahrenheit = Math.round(weather.getCurrently().getTemperature());
        assertEquals("Lisbon", text(plain, R.id.tv_address_widget));
        assertEquals(WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context),
                text(plain, R.id.tv_summary_widget));
        assertEquals(fahrenheit + "O F", text(plain, R.id.tv_temperature_widget) + text(plain, R.id.tv_temperature_type));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
        // No refresh runs before the checks, so this widget must draw Lisbon from what the first
        // fetch left.
        int trans = widgets.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        assertEquals("Lisbon", text(trans, R.id.tv_address_widget));
        // The expectation converts the already rounded Fahrenheit: 72 becomes 22.2, rounded to 22,
        // giving "22O C".
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "O C",
                text(trans, R.id.tv_temperature_widget) + text(trans, R.id.tv_temperature_type));

        // Next fetches and shows the second place; next and previous wrap.
        click(trans, R.id.iv_next_widget);
        refresh();
        assertEquals("Oslo", text(trans, R.id.tv_address_widget));
        click(trans, R.id.iv_next_widget);
        // From Oslo, position 1 of 2, next wraps to 0 and previous from 0 wraps back to 1, with no
        // refresh between clicks.
        assertEquals("Lisbon", text(trans, R.id.tv_address_widget));
        click(trans, R.id.iv_previous_widget);
        assertEquals("Oslo", text(trans, R.id.tv_address_widget));
    }

    @Test
    public void currentPlaceWithoutAFixIsLookedUpAndKeptWhenTheTransparentWidgetGoes() throws Exception {
        Preference.saveAddressList(context, new ArrayList<>(Arrays.asList(place("Lagos", 6.52, 3.38))));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        int plain = widgets.createWidget(WidgetProvider.class, R.layout.view_widget_trans);
        // With current location on, position 0 is the current place, which has no fix yet, so its
        // address shows "--".
        assertEquals("--", text(plain, R.id.tv_address_widget));
        assertTrue(shadowOf(context).getAllStartedServices().stream().anyMatch(
                i -> i.hasExtra("ADDRESS_ENTITY") && ((Address) i.getSerializableExtra("ADDRESS_ENTITY")).isCurrentAddress));
        click(plain, R.id.iv_next_widget);
        click(plain, R.id.iv_previous_widget);
        // Next then previous must bring the widget back to position 0.
        assertEquals(0, WidgetStateStore.getWidgetPosition(context, plain));

        // The IP lookup finds the place; its forecast follows.
        refresh();
        Address located = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
        Location at = located.getGeometry().getLocation();
        WeatherEntity weather = ApplicationModules.getInstance().getWeatherData(context, at.getLat(), at.getLng());
        assertEquals(located.getFormatted_address(), text(plain, R.id.tv_address_widget));
        // No unit preference is saved in this test, and Celsius is expected, again converted from
        // the rounded Fahrenheit.
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weather.getCurrently().getTemperature()))) + "O C",
                text(plain, R.id.tv_temperature_widget) + text(plain, R.id.tv_temperature_type));

        // The last transparent widget goes; the plain one stays on Lagos.
        click(plain, R.id.iv_next_widget);
        // Called directly, as the system does when the last widget of this provider is removed;
        // the plain widget, moved to 1 (Lagos), must stay there.
        new WidgetProviderTrans().onDisabled(context);
        assertEquals(1, WidgetStateStore.getWidgetPosition(context, plain));
    }

    @Test
    public void anUnreadableLookupAnswerStartsNoNewLookup() {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // The body stops after its first key, so it cannot be parsed, and the service is never
        // started, so only the request count shows whether anything was queued.
        service.onWeatherResult(WeatherRequestType.CURRENT_LOCATION_IP, "{\"country_code\": ", "");
        assertEquals(0, openRequests.get());
    }

    @Test
    public void aFailedFetchMarksThePlacePendingAndEndsTheRefresh() throws Exception {
        Preference.saveAddressList(context, new ArrayList<>(Arrays.asList(place("Lima", -12.05, -77.04))));
        int closedPort;
        // Binding port 0 takes a free port; closing it leaves nothing listening there, so relay
        // requests are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.relay.url", "http://127.0.0.1:" + closedPort + "/api.php");
        int id = widgets.createWidget(WidgetProvider.class, R.layout.view_widget_trans);
        refresh();
        // Nothing is left queued after the failed fetch, so the failure starts no new round.
        assertNull(shadowOf(context).getNextStartedService());
        click(id, R.id.iv_refresh_widget);
        refresh();
        // The second, button-started fetch fails the same way and must still end the refreshing
        // state.
        assertFalse(WidgetStateStore.isRefreshing(id));
    }

    @Test
    public void emptyWidgetOpensSettingsThatSwitchUnits() {
        int id = widgets.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // With no places saved the widget draws its empty layout, whose clock must read HH:mm.
        assertTrue(text(id, R.id.tv_time_widget_empty).matches("\\d\\d:\\d\\d"));
        click(id, R.id.ll_widget_empty);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        activity.findViewById(R.id.sw_wind_speed_ms).performClick();
        activity.findViewById(R.id.sw_pressure_mmhg).performClick();
        assertTrue(WeatherUtils.usesMetersPerSecond(context) && WeatherUtils.usesMmHg(context));

        // With the ongoing notification on, a unit change redraws it at once.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, context);
        while (shadowOf(context).getNextStartedService() != null) ;
        activity.findViewById(R.id.sw_temperature_f).performClick();
        assertEquals(NotificationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}
