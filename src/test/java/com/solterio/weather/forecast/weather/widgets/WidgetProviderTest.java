package com.solterio.weather.forecast.weather.widgets;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.activities.SettingActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.location.Geometry;
import com.solterio.weather.forecast.weather.models.location.Location;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private String text(int widgetId, int id) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    private void click(int widgetId, int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the refresh services the widgets started until the place's forecast is saved. */
    @SuppressWarnings("unchecked")
    private WeatherEntity refresh(Address place) throws Exception {
        Intent intent;
        while ((intent = shadowOf(context).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService((Class<? extends Service>) service, intent).create().startCommand(0, 1);
        }
        WeatherEntity weather = null;
        for (int i = 0; i < 200 && weather == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            weather = ApplicationModules.getInstants().getWeatherData(context,
                    place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return weather;
    }

    @Test
    public void eachProviderDrawsTheFirstPlaceAndMovesBetweenPlaces() throws Exception {
        Address first = place("Lisbon, Portugal", 38.72, -9.14);
        Address second = place("Oslo, Norway", 59.91, 10.75);
        Preference.saveAddressList(context, new ArrayList<>(Arrays.asList(first, second)));
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        int plain = widgets.createWidgets(WidgetProvider.class, R.layout.view_widget_trans, 1)[0];
        // Nothing cached yet: the widget shows the refreshing state and asks WidgetService.
        assertEquals(View.VISIBLE, widgets.getViewFor(plain).findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals(WidgetService.class.getName(), shadowOf(context).peekNextStartedService().getComponent().getClassName());
        WeatherEntity weather = refresh(first);
        long fahrenheit = Math.round(weather.getCurrently().getTemperature());
        assertEquals("Lisbon, Portugal", text(plain, R.id.tv_address_widget));
        assertEquals(WeatherUtils.getLocalizedSummary(weather.getCurrently().getSummary(), context), text(plain, R.id.tv_summary_widget));
        assertEquals(fahrenheit + "O F", text(plain, R.id.tv_temperature_widget) + text(plain, R.id.tv_temperature_type));

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", context);
        int trans = widgets.createWidgets(WidgetProviderTrans.class, R.layout.view_widget_trans, 1)[0];
        assertEquals("Lisbon, Portugal", text(trans, R.id.tv_address_widget));
        assertEquals(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "O C",
                text(trans, R.id.tv_temperature_widget) + text(trans, R.id.tv_temperature_type));

        // Next fetches the second place for this widget only; next and previous then wrap.
        click(trans, R.id.iv_next_widget);
        refresh(second);
        assertEquals("Oslo, Norway", text(trans, R.id.tv_address_widget));
        assertEquals("Lisbon, Portugal", text(plain, R.id.tv_address_widget));
        click(trans, R.id.iv_next_widget);
        assertEquals("Lisbon, Portugal", text(trans, R.id.tv_address_widget));
        click(trans, R.id.iv_previous_widget);
        assertEquals("Oslo, Norway", text(trans, R.id.tv_address_widget));
    }

    @Test
    public void withoutPlacesTheEmptyWidgetOpensSettings() {
        int id = widgets.createWidgets(WidgetProviderTrans.class, R.layout.view_widget_trans, 1)[0];
        assertTrue(text(id, R.id.tv_time_widget_empty).matches("\\d\\d:\\d\\d"));
        click(id, R.id.ll_widget_empty);
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchWindSpeedAndPressureUnits() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(!WeatherUtils.usesMetersPerSecond(context) && !WeatherUtils.usesMmHg(context));
        activity.findViewById(R.id.sw_wind_speed_ms).performClick();
        activity.findViewById(R.id.sw_pressure_mmhg).performClick();
        assertTrue(WeatherUtils.usesMetersPerSecond(context) && WeatherUtils.usesMmHg(context));
    }
}
