/*
 * Checks the drawer toggles of MainActivity with one saved place, Hanoi, and StandInServer
 * answering fetches. The temperature, distance and time-format toggles must redraw the home page
 * at once and must still hold after the activity is destroyed and rebuilt. The alarm and
 * ongoing-notification toggles must schedule and cancel AlarmManager alarms for AlarmService and
 * NotificationService. The notifications those services post, ids 1123 and 1122, carry text built
 * from the cached forecast. The last test stores settings directly and checks that opening the
 * activity only reflects them, with no dialog and no scheduling. alarmsFor counts alarms by the
 * service class named in each PendingIntent's saved intent.
 */
package com.solterio.weather.forecast.weather.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.Settings;
import com.solterio.weather.forecast.weather.models.location.*;
import com.solterio.weather.forecast.weather.models.weather.*;
import com.solterio.weather.forecast.weather.service.AlarmService;
import com.solterio.weather.forecast.weather.service.NotificationService;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.standin.server.StandInServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServer.start();
        Address place = new Address("Hanoi", false);
        place.setGeometry(new Geometry(new Location(21.03, 105.85)));
        // A single place, so the home page and both services read Hanoi's coordinates.
        Preference.saveAddressList(context, new ArrayList<>(Arrays.asList(place)));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void togglesAreSavedAndRedrawTheHomePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits for the first fetch to draw; Celsius and km/h are the defaults before any toggle
        // is pressed.
        waitFor(() -> "C".equals(text(activity, R.id.tvTypeTemperature)));
        assertEquals("km/h", text(activity, R.id.tvSpeed));

        activity.findViewById(R.id.tgTemperature).performClick();
        activity.findViewById(R.id.tgDistance).performClick();
        activity.findViewById(R.id.tg_time_format_menu).performClick();
        assertEquals("F", text(activity, R.id.tvTypeTemperature));
        assertEquals("mph", text(activity, R.id.tvSpeed));
        // The time-format toggle switches to a 12-hour clock. Upper-casing accepts "am", "AM" or
        // "a.m." alike, so "06:12 a.m." matches.
        assertTrue(text(activity, R.id.tvSunrise).toUpperCase().matches("\\d\\d:\\d\\d [AP]\\.?M\\.?"));
        activity.findViewById(R.id.llShare).performClick();
        assertEquals("android.intent.action.CHOOSER", shadowOf(activity).getNextStartedActivity().getAction());

        // A full teardown, so the rebuilt activity can show only what the toggles persisted.
        controller.pause().stop().destroy();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((CompoundButton) restarted.findViewById(R.id.tg_time_format_menu)).isChecked());
        // The rebuilt page refills asynchronously, so the unit label is polled; the time-format
        // toggle is checked at once.
        waitFor(() -> "F".equals(text(restarted, R.id.tvTypeTemperature)));
        assertEquals("mph", text(restarted, R.id.tvSpeed));
    }

    @Test
    public void notificationTogglesAndServices() throws Exception {
        // Nothing is cached yet, so AlarmService fetches from the stand-in first.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).getNotification(1123) != null);
        DataDay today = ApplicationModules.getInstance().getWeatherData(context, 21.03, 105.85).getDaily().getData().get(0);
        // The daily text is today's summary followed by Min and Max in rounded Celsius; with a
        // converted value of 4.6 the helper expects "5°C".
        assertEquals(today.getSummary() + " Min: " + celsius(today.getTemperatureMin()) + ", Max: "
                + celsius(today.getTemperatureMax()), shadowOf(shadowOf(manager).getNotification(1123)).getContentText());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tg_alarm).performClick();
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        // One alarm-toggle click schedules three AlarmService alarms, and the ongoing toggle
        // schedules one NotificationService alarm.
        assertEquals(3, alarmsFor(AlarmService.class));
        assertEquals(1, alarmsFor(NotificationService.class));

        Currently now = ApplicationModules.getInstance().getWeatherData(context, 21.03, 105.85).getCurrently();
        // loadWeather is called directly and reads the forecast that AlarmService cached above.
        Robolectric.setupService(NotificationService.class).loadWeather();
        // The notification's RemoteViews are inflated into a throwaway FrameLayout, only to read
        // the text they set.
        TextView temperature = shadowOf(manager).getNotification(1122).contentView.apply(context, new FrameLayout(context))
                .findViewById(R.id.tv_temperature_second);
        assertEquals(celsius(now.getTemperature()) + " (" + now.getSummary() + ")", temperature.getText().toString());

        activity.findViewById(R.id.tg_alarm).performClick();
        activity.findViewById(R.id.tg_notifi_ongoing).performClick();
        // The second clicks cancel every alarm of both services, and the ongoing notification is
        // removed as well.
        assertEquals(0, alarmsFor(AlarmService.class) + alarmsFor(NotificationService.class));
        assertNull(shadowOf(manager).getNotification(1122));
    }

    @Test
    public void resumeShowsStoredTogglesWithoutActingOnThem() {
        Settings settings = new Settings();
        settings.isLockScreen = true;
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", context);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "false", context);
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored Settings has isLockScreen true, yet the toggle stays off, so that field does
        // not drive this toggle.
        assertFalse(((CompoundButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.tg_alarm)).isChecked());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof MaterialDialog));
        // KEY_DAILY_NOTIFICATION checks the alarm toggle, but opening the activity schedules no
        // alarm, and no MaterialDialog asks anything.
        assertEquals(0, alarmsFor(AlarmService.class));
    }

    private int alarmsFor(Class<?> service) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) count++;
        }
        return count;
    }

    /**
     * Rounds the converted value and appends the degree sign and C, matching the notification
     * format; for example, 4.6 gives "5°C".
     */
    private static String celsius(double fahrenheit) {
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)) + "\u00B0C";
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round, where posted
     * answers are delivered.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
