/*
 * Renders the weather widget for one saved address and handles its next, previous and refresh
 * buttons. onUpdate loads the unit and clock settings into fields, then calls updateWidget for
 * each widget id. updateWidget picks the address through WidgetNavigator, reads its cached
 * forecast, and fills RemoteViews with the current conditions, the matching hourly entry, or
 * placeholders while it starts WidgetTransService. Button taps come back to onReceive as
 * broadcasts carrying an action extra: next and previous move the stored index, and refresh marks
 * the widget as refreshing and starts the service for the address found from its stored
 * coordinates. Per-widget addresses and refresh flags live in WidgetStateStore, which onDisabled
 * treats as shared with WidgetProvider.
 */
package com.solterio.weather.forecast.weather.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.solterio.weather.forecast.weather.activities.SettingActivity;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.service.WidgetTransService;
import com.bgrealtimeforecast.weather.R;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * App widget provider showing the weather of one of the saved addresses.
 */
public class WidgetProviderTrans extends AppWidgetProvider {

    // SETTINGS
    private String temperatureUnit = "C";
    /**
     * The setting fields are read by updateWidget and buildEmptyViews. They keep these defaults
     * until loadPreferences runs, which onUpdate does before drawing.
     */
    private String timeFormat = "12h";
    private String speedUnit = "Kmh";
    private int addressCount = 0;
    /**
     * Created lazily in both updateWidget and onReceive, since either entry point can be the first
     * to run on this instance.
     */
    private WidgetNavigator navigator;

    /**
     * Update view (load weather data from database or request a refresh)
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) navigator = new WidgetNavigator();
        // Start position is the one stored for this widget (next and previous move it), or -1 when
        // none is stored. selectAddress clamps it to the saved list (-1 becomes 0, the first place)
        // and stores it for this widget.
        int position = WidgetStateStore.getWidgetPosition(context, appWidgetId);
        Address addressEntity = navigator.selectAddress(context, position, appWidgetId);
        // Fresh views from the weather layout; when no address exists they are replaced by the
        // empty layout before use.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        if (addressEntity == null) {
            rv = buildEmptyViews(context, appWidgetId);
        } else {
            boolean refreshStarted = false;
            // This id is what gets stored per widget, what findAddressByCoords splits back into
            // latitude and longitude, and the key checked against pendingAddresses. It is empty
            // for the current location before its first fix, which has no forecast yet.
            String addressId = navigator.getAddressId(addressEntity);
            // No lookup is made for an empty id, so weatherEntity stays null and the placeholder
            // branch below starts a refresh.
            WeatherEntity weatherEntity = addressId.isEmpty() ? null : navigator.getWeather(
                    context,
                    addressEntity.getGeometry().getLocation().getLat(),
                    addressEntity.getGeometry().getLocation().getLng());
            // Weekday abbreviation followed by the localized date, both taken from the device
            // clock.
            String dayText = com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "EEE") + " " + DateUtils.formatCurrentDateLocalized(context);
            // Device offset in ms, including daylight saving: in a UTC+1 zone with a one-hour
            // summer saving this is 3,600,000 + 3,600,000 = 7,200,000.
            int timeOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeOffset += TimeZone.getDefault().getDSTSavings();
            }
            String time = DateUtils.formatCurrentTime(timeOffset, "HH:mm");
            // 12h shows for example 07:05 PM, while 24h uses the HH:mm time built just above,
            // 19:05.
            rv.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? DateUtils.formatCurrentTime(timeOffset, "hh:mm a") : time);
            rv.setTextViewText(R.id.tv_day_widget, dayText);
            rv.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
            if (weatherEntity != null) {
                int offset = 0;
                try {
                    // The forecast offset is hours held as text, converted here to ms: "5.5" gives
                    // 5.5 × 3,600,000 = 19,800,000. Text that cannot be parsed is logged and
                    // leaves 0.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60f * 60f * 1000f);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                // Whatever was parsed, offset ends up equal to the device offset, so both
                // timestamps below are formatted in the device's zone.
                if (offset != timeOffset) {
                    offset = timeOffset;
                }
                String formattedCurrentTime = DateUtils.formatCurrentTime(offset, "yyMMddHH");
                // currently.time is in seconds, hence the × 1000L. The yyMMddHH pattern compares
                // to the hour, so a reading from 14:05 matches a clock of 14:50 but not one of
                // 15:00.
                String formattedWeatherTime = DateUtils.formatDate(weatherEntity.getCurrently().getTime()*1000L, offset, "yyMMddHH");
                if (formattedCurrentTime == null || formattedWeatherTime == null || !(formattedCurrentTime.equals(formattedWeatherTime))) {
                    ArrayList<DataHour> hourList = weatherEntity.getHourly().getData();
                    DataHour dataHour = null;
                    boolean hasCurrentHour = false;
                    // Looks for the hourly entry in the current hour; on a match, the break leaves
                    // dataHour holding that entry. With no match, the summary, icon and
                    // temperature views keep the layout's own content.
                    for (int i = 0; i < hourList.size(); i++) {
                        dataHour = hourList.get(i);
                        if (dataHour != null) {
                            String weatherTime = DateUtils.formatDate(dataHour.getTime()*1000L, offset, "yyMMddHH");
                            if (formattedCurrentTime.equals(weatherTime)) {
                                hasCurrentHour = true;
                                break;
                            }
                        }
                    }
                    if (hasCurrentHour) {
                        rv.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
                        rv.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(dataHour.getSummary(), context));
                        rv.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(dataHour.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            // The Fahrenheit value is rounded, passed through fahrenheitToCelsius
                            // and rounded again, so a whole number is shown.
                            rv.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(dataHour.getTemperature()))));
                            rv.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            rv.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(dataHour.getTemperature()));
                            rv.setTextViewText(R.id.tv_temperature_type, "O F");
                        }
                        rv.setImageViewBitmap(R.id.iv_background_widget, null);
                        // Only this hourly-fallback path checks the data's age. 1,800,000 ms is 30
                        // minutes, so data updated 31 minutes ago starts a background refresh
                        // while the hourly values stay on screen.
                        long delta = System.currentTimeMillis() - weatherEntity.getUpdatedTime();
                        if (delta >= 1800000L) {
                            startRefreshService(context, addressEntity);
                        }
                    }
                } else {
                    // The cached current conditions fall in the current hour, so they are shown as
                    // they are and no refresh is started.
                    rv.setTextViewText(R.id.tv_address_widget, addressEntity.getFormatted_address());
                    rv.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getLocalizedSummary(weatherEntity.getCurrently().getSummary(), context));
                    rv.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));
                    if (temperatureUnit.equals("C")) {
                        rv.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        rv.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        rv.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        rv.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    rv.setImageViewBitmap(R.id.iv_background_widget, null);
                }
            } else {
                // No cached forecast: a refresh starts unless this id is already in
                // pendingAddresses, and refreshStarted then forces the spinner below.
                if (!(WidgetStateStore.pendingAddresses.contains(addressId))) {
                    startRefreshService(context, addressEntity);
                    refreshStarted = true;
                }
                // Placeholders: getIconResource and getBackgroundForIcon are given an empty icon
                // name.
                rv.setTextViewText(R.id.tv_address_widget, "--");
                rv.setTextViewText(R.id.tv_summary_widget, "--");
                rv.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
                rv.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundForIcon(""));
                rv.setTextViewText(R.id.tv_temperature_widget, "");
                rv.setTextViewText(R.id.tv_temperature_type, "");
            }

        // The action string plus the widget id keeps each button's PendingIntent distinct; see
        // buildActionIntent.
        PendingIntent nextIntent = buildActionIntent(context, appWidgetId, "WIDGET_NEXT");
        PendingIntent previousIntent = buildActionIntent(context, appWidgetId, "WIDGET_PREVIOUS");
        PendingIntent refreshIntent = buildActionIntent(context, appWidgetId, "WIDGET_REFRESH");
        rv.setOnClickPendingIntent(R.id.iv_next_widget, nextIntent);
        rv.setOnClickPendingIntent(R.id.iv_previous_widget, previousIntent);
        rv.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshIntent);
        DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isRefreshing(appWidgetId));
            // The spinner replaces the refresh button while WidgetStateStore holds a non-empty
            // refreshing address for this widget.
            if (WidgetStateStore.isRefreshing(appWidgetId)) {
                 rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                 rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
                /* Override when refreshStarted is true. */
            if (refreshStarted) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
        // Setting Activity Page
        Intent intent = new Intent(context, SettingActivity.class);
        // A per-widget action keeps the settings PendingIntents of different widgets apart. They
        // share request code 0, and PendingIntent matching ignores extras.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", addressEntity.getFormatted_address());
        // CLEAR_TASK together with NEW_TASK opens the settings screen in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);

    }
        // Runs for both the empty and the weather layout. In the empty case the button intents
        // above are never set; only the click added by buildEmptyViews applies.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
}

    public void loadPreferences(Context context) {
        // Settings are stored as strings. Boolean.parseBoolean is true only for "true", ignoring
        // case, so a missing or other value selects 24h, Celsius and Mph.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context))) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context))) {
            speedUnit = "Kmh";
        } else {
            speedUnit = "Mph";
        }
    }

    /**
     * View setup for when the user hasn't created any locations.
     */
    public RemoteViews buildEmptyViews(Context context,int appWidgetId) {
        RemoteViews
                rv = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        // The date and clock here come from the device time alone, with no forecast offset.
        rv.setTextViewText(R.id.tv_day_widget_empty, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "EEE") + " " + DateUtils.formatCurrentDateLocalized(context));
        if (timeFormat.equals("12h"))
            rv.setTextViewText(R.id.tv_time_widget_empty, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            rv.setTextViewText(R.id.tv_time_widget_empty, com.utility.UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        final Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        // Unlike the weather layout's settings intent, this one carries the widget id instead of
        // the address and leaves out FLAG_ACTIVITY_CLEAR_TASK.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return rv;
    }

    /**
     * Pending Intent that notifies android that the widget has been clicked. The given extras
     * are returned to the widget provider so that it can determine what action was taken.
     */
    private PendingIntent buildActionIntent(Context context, int widgetId, String action) {
        // getClass() targets the runtime provider class, so a subclass receives its own button
        // broadcasts.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.bgrealtimeforecast.weatherWIDGET_ACTION", action);
        // PendingIntents are matched by action, not by extras. With request code 0 and
        // FLAG_UPDATE_CURRENT, a shared action would let the last widget's or button's extras
        // overwrite the others, while "WIDGET_NEXT12" and "WIDGET_NEXT13" stay separate.
        intent.setAction(action + widgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The refresh service of this provider's widgets; the plain WidgetProvider returns its own.
     */
    protected Class<?> getServiceClass() {
        return WidgetTransService.class;
    }

    /**
     * Starts the widget service to refresh the weather data of the given address.
     */
    public void startRefreshService(Context context,Address addressEntity) {
        // The refresh marker and the address travel as extras; onEnabled starts the same service
        // without them.
        Intent intent = new Intent(context, getServiceClass());
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", addressEntity);
        context.startService(intent);
    }

    /**
     * OnEnabled will get called when the first instance of the widget is placed on a home screen.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // A failure to start the service is logged, so enabling the widget still completes.
            context.startService(new Intent(context, getServiceClass()));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // The last widget of this provider is gone. Stored per-widget addresses, cached
            // bitmaps and refresh flags are shared with the other provider, so they are dropped
            // only when neither has widgets left. This provider's service is stopped either way.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Counts the instances of both providers; the shared state is cleared only when the
            // sum is 0.
            if (manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)).length
                    + manager.getAppWidgetIds(new ComponentName(context, WidgetProviderTrans.class)).length == 0)
                WidgetStateStore.clearState(context);
            // stopService is attempted only when WeatherUtils reports the service as running.
            if (WeatherUtils.isServiceRunning(context, getServiceClass()))
                context.stopService(new Intent(context, getServiceClass()));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The address count is stored, then loadPreferences runs so the loop below draws every
        // widget with the freshly loaded units and clock format.
        List<Address> addressList = ApplicationModules.getAddressList(context);
        addressCount = addressList.size();
        loadPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            // A failing widget is skipped, with its error logged, so the remaining ids still get
            // updated.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Responsible for handling the widget events post configuration.
     */

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts, such as updates to onUpdate.
        // The button handling below runs only for intents that carry the action extra.
        super.onReceive(context, intent);
        if (intent == null || intent.getExtras() == null) return;
        Bundle extras = intent.getExtras();
        String widgetAction = "";
        // -1 remains as the id when the intent has no widget id extra.
        int appWidgetId = -1;
        if (extras.containsKey("com.bgrealtimeforecast.weatherWIDGET_ACTION")) {
            widgetAction = extras.getString("com.bgrealtimeforecast.weatherWIDGET_ACTION", "");
        }
        if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (!widgetAction.isEmpty()) {
            DebugLog.loge("[" + appWidgetId + "]: " + widgetAction);
            if (navigator == null) navigator = new WidgetNavigator();
            // The three action strings differ, so at most one of these branches runs.
            if (widgetAction.equals("WIDGET_NEXT")) {
                navigator.showNextAddress(context, appWidgetId);
            }
            if (widgetAction.equals("WIDGET_PREVIOUS")) {
                navigator.showPreviousAddress(context, appWidgetId);
            }
            if (widgetAction.equals("WIDGET_REFRESH")) {
                // The stored id is "lat,lng", or empty when nothing or no fix is stored for this
                // widget.
                String addressId = WidgetStateStore.getWidgetAddress(context, appWidgetId);
                if (WidgetStateStore.pendingAddresses.contains(addressId)) {
                    // Removes one occurrence, so updateWidget no longer treats this address as
                    // already pending.
                    WidgetStateStore.pendingAddresses.remove(addressId);
                }
                // The widget is marked before the redraw so updateWidgets shows the spinner; the
                // service is started afterwards.
                WidgetStateStore.setRefreshingAddress(appWidgetId, addressId);
                WeatherUtils.updateWidgets(context);
                // An empty or unmatched id yields null, and then no service is started.
                Address addressEntity = findAddressByCoords(context, addressId);
                if (addressEntity != null) {
                    startRefreshService(context, addressEntity);
                }
            }
        }
    }

    public Address findAddressByCoords(Context context, String coords) {
        Address foundAddress = null;
        try {
            List<Address> addressEntities = ApplicationModules.getAddressList(context);
            // Splits "lat,lng" back into two doubles. An empty or malformed id throws, and the
            // exception is logged before null is returned.
            String[] latlng = coords.split("\\,");
            double latitude = Double.parseDouble(latlng[0]);
            double longitude = Double.parseDouble(latlng[1]);
            for (int i = 0; i < addressEntities.size(); i++) {
                try {
                    // Uses exact double equality, so a match needs the id's text to parse back to
                    // exactly the stored coordinates. An entry whose geometry access throws is
                    // skipped silently.
                    if (addressEntities.get(i).getGeometry().getLocation().getLat() == latitude &&
                            addressEntities.get(i).getGeometry().getLocation().getLng() == longitude) {
                        foundAddress = addressEntities.get(i);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return foundAddress;
    }
}
