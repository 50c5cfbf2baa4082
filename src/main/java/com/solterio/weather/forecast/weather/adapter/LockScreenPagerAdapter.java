/*
 * Builds the two pages of a lock screen weather pager. Page 0 is a banner with a clock, current
 * conditions, an hourly strip, an unlock bar and a settings dialog. Page 1 is a detail view with
 * extra readings, hourly and daily lists and a banner ad. Both pages read their unit and clock
 * choices from string preferences each time they bind, and they skip forecast content when weather
 * is null. The constructor registers with three shared listener registries and a time-tick
 * receiver. destroyItem leaves the registries, but the receiver is dropped only when unregister()
 * is called.
 */
package com.solterio.weather.forecast.weather.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.NotificationPermissionChecker;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.weather.Currently;
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.service.AlarmService;
import com.solterio.weather.forecast.weather.service.ServiceLockScreen;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.solterio.weather.forecast.weather.weather.FeatureChecker;
import com.solterio.weather.forecast.weather.weather.ItemClickHandler;
import com.solterio.weather.forecast.weather.weather.OnItemTouchListener;
import com.solterio.weather.forecast.weather.weather.UnlockBar;
import com.solterio.weather.forecast.weather.weather.callbacks.activity.ActivityCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.fragment.FragmentCallbacks;
import com.solterio.weather.forecast.weather.weather.callbacks.screen.ScreenCallbacks;
import com.bgrealtimeforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class LockScreenPagerAdapter extends PagerAdapter implements ActivityCallbacks,
        FragmentCallbacks, ScreenCallbacks, OnItemTouchListener {

    /**
     * The hosting Service. It is used for inflation, preferences, receivers, dialogs, alarms and
     * starting or stopping the lock screen service.
     */
    private Context context;

    /**
     * May be null. The constructor and both page binders check it before reading any forecast
     * data.
     */
    private WeatherEntity weather;

    private String locationName;

    /**
     * Consulted when the settings dialog opens and again on every toggle of the daily notification
     * switch.
     */
    private NotificationPermissionChecker notificationChecker;

    /**
     * Receives dismiss() when the unlock bar completes, and disallowPagerIntercept() whenever the
     * bar is touched.
     */
    private FeatureChecker unlockHandler;

    /**
     * Receives click and share, rate, camera, settings and done taps together with a flag, which
     * is true for all of them except the done button.
     */
    private ItemClickHandler clickHandler;

    private LockScreenListener listener;

    /**
     * Kept so that onCardTouch can stop this pager from intercepting a gesture that starts on a
     * card.
     */
    private ViewPager pager;

    public LockScreenPagerAdapter(Service service, WeatherEntity weather, String location,
                                  ItemClickHandler clickHandler, LockScreenListener listener,
                                  FeatureChecker unlockHandler, NotificationPermissionChecker notificationChecker, ViewPager pager) {
        this.context = service;
        this.weather = weather;
        this.clickHandler = clickHandler;
        this.listener = listener;
        this.unlockHandler = unlockHandler;
        this.locationName = location;
        // Joins three shared registries so this adapter receives their callbacks. destroyItem
        // leaves all three, whichever page it removes.
        CardIds.temperatureUnitListeners.register(this);
        CardIds.distanceUnitListeners.register(this);
        CardIds.screenStateHelper.register(this);
        this.notificationChecker = notificationChecker;
        // Field initializers run before this body, including timeTickReceiver and timeOffset = 0,
        // which are declared near the bottom. The receiver registered below is therefore already
        // set.
        this.pager = pager;

        // Register broadcast receiver to update time
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weather != null) {
            try {
                // The forecast offset is a string of hours converted to milliseconds. For example,
                // "-5.5" gives -5.5 × 3,600,000 = -19,800,000. An unparsable string leaves
                // timeOffset at its initial 0.
                timeOffset = (int) (Float.parseFloat(weather.getOffset()) * 60.0F * 60.0F * 1000.0F);
            } catch (NumberFormatException e) {
            }
        }
        int deviceOffset = TimeZone.getDefault().getRawOffset();
        if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
            deviceOffset += TimeZone.getDefault().getDSTSavings();
        }
        // Without weather data the device zone's current offset is used: raw offset plus DST
        // savings when DST applies. For example, 3,600,000 raw plus 3,600,000 DST gives 7,200,000.
        if (weather == null && timeOffset != deviceOffset) {
            timeOffset = deviceOffset;
        }
    }

    /**
     * Callers must call this to stop the per-minute time ticks, because destroyItem does not.
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * logged here instead of thrown.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at two, matching the two cases built in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root view itself as the key, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        CardIds.temperatureUnitListeners.unregister(this);
        CardIds.distanceUnitListeners.unregister(this);
        CardIds.screenStateHelper.unregister(this);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This placeholder is returned, never added to the container, for any position other than
        // 0 or 1.
        View view = new View(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder = new ViewHolder();

        switch (position) {
            case 0: // Lock screen banner
                // Inflating with a null parent means the root's layout_ attributes are not applied
                // against the pager. The explicit addView index places the banner first.
                view = inflater.inflate(R.layout.fragment_lock_screen_banner, null);
                assert view != null;
                container.addView(view, 0);
                bindBannerDetails(view, viewHolder);
                break;

            case 1: // Lock screen home
                view = inflater.inflate(R.layout.fragment_lock_screen_home, null);
                assert view != null;
                container.addView(view, 1);
                bindHomeDetails(view, viewHolder);
                break;

            default:
                break;
        }
        return view;
    }

    /**
     * Each instantiateItem call makes a fresh holder, and only the fields for that page's layout
     * get filled. The holder also caches the settings dialog, so reopening it on the same page
     * reuses that dialog.
     */
    private class ViewHolder {
        LinearLayout bannerAdLayout;
        LinearLayout topAdLayout;
        LinearLayout bottomAdLayout;
        private Dialog dialog;

        LinearLayout leftLayout;
        TextView hourTimeText;
        TextView periodText;
        TextView dateText;
        TextView tempText;
        TextView tempTypeText;
        TextView maxTempText;
        TextView minTempText;
        TextView windText;
        TextView addressText;
        TextView summaryText;
        ImageView thumbnailImage;
        ImageView settingsImage;
        ImageView cameraImage;
        UnlockBar unlockBar;
        RecyclerView hourRecycler;

        // HomeScreen content
        TextView nameText;
        TextView tempDetailText;
        TextView tempUnitText;
        TextView maxTempDetailText;
        TextView minTempDetailText;
        TextView windDetailText;
        TextView windSpeedDetailText;
        TextView summaryDetailText;
        ImageView precipIconImage;
        RecyclerView dayDetailRecycler;
        RecyclerView hourDetailRecycler;

        ImageView weatherIconImage;
        ImageView shareImage;
        ImageView rateImage;

        // Value
        TextView humidityText;
        TextView precipText;
        TextView windChillText;

        TextView sunriseText;

        TextView dewPointText;
        TextView cloudCoverText;
        TextView pressureText;

        TextView sunsetText;
    }

    /***************************************************/

    private void bindHomeDetails(View view, ViewHolder viewHolder) {
        // With no forecast this page stays as inflated, with no ad, data or click listeners
        // attached.
        if (weather != null) {
            // Boolean.parseBoolean is true only for "true", ignoring case. A missing key or a null
            // value therefore means Celsius, miles and 24-hour times.
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean distance = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_KM_DISTANCE", context));
            boolean timeType = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FORMAT_TIME_12H", context));

            viewHolder.bannerAdLayout = (LinearLayout) view.findViewById(R.id.ll_ads_banner_lock_screen);
            viewHolder.topAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_top);
            viewHolder.bottomAdLayout = (LinearLayout) view.findViewById(R.id.ll_native_adview_lock_botton);

            // The single shared banner view is handed to this page's ad container.
            // BannerAdListener later toggles its visibility.
            AdHelper.showBannerAd(viewHolder.bannerAdLayout, CardIds.bannerAdView);
            if (CardIds.bannerAdView != null) {
                CardIds.bannerAdView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickHandler.onItemClick(view, true);
                    }
                });
            }

            // Init views
            viewHolder.tempDetailText = (TextView) view.findViewById(R.id.tv_temperature_lock_details);
            viewHolder.tempUnitText = (TextView) view.findViewById(R.id.tv_type_temperature_details);
            viewHolder.maxTempDetailText = (TextView) view.findViewById(R.id.tv_temperature_max_lock_details);
            viewHolder.minTempDetailText = (TextView) view.findViewById(R.id.tv_temperature_min_lock_details);
            viewHolder.windDetailText = (TextView) view.findViewById(R.id.tv_wind_details);
            viewHolder.windSpeedDetailText = (TextView) view.findViewById(R.id.tv_wind_speed_details);
            viewHolder.summaryDetailText = (TextView) view.findViewById(R.id.tv_summary_details);
            viewHolder.precipIconImage = (ImageView) view.findViewById(R.id.iv_precip_type_lock_details);
            viewHolder.dayDetailRecycler = (RecyclerView) view.findViewById(R.id.rv_day_lock_details);
            viewHolder.hourDetailRecycler = (RecyclerView) view.findViewById(R.id.rv_hour_lock_details);

            // Value
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name_lock);
            viewHolder.humidityText = (TextView) view.findViewById(R.id.tvHumidityLock);
            viewHolder.precipText = (TextView) view.findViewById(R.id.tvPrecipitationLock);
            viewHolder.windChillText = (TextView) view.findViewById(R.id.tvWindChillLock);
            viewHolder.sunriseText = (TextView) view.findViewById(R.id.tvSunriseLock);
            viewHolder.dewPointText = (TextView) view.findViewById(R.id.tvDewPointLock);
            viewHolder.cloudCoverText = (TextView) view.findViewById(R.id.tvCloudCoverLock);
            viewHolder.pressureText = (TextView) view.findViewById(R.id.tvPressureLock);
            viewHolder.sunsetText = (TextView) view.findViewById(R.id.tvSunsetLock);
            viewHolder.weatherIconImage = (ImageView) view.findViewById(R.id.iv_weather_details_lock);
            viewHolder.shareImage = (ImageView) view.findViewById(R.id.iv_share_details_lock);
            viewHolder.rateImage = (ImageView) view.findViewById(R.id.iv_rate_details_lock);

            // Precondition: the daily data must hold at least one entry. Index 0 is treated as
            // today for min/max and sunrise/sunset, and this method catches nothing, unlike the
            // banner binder.
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dayList = weather.getDaily().getData();
            ArrayList<DataHour> hourList = weather.getHourly().getData();
            DataDay today = weather.getDaily().getData().get(0);
            String timezone = weather.getTimezone();

            viewHolder.nameText.setText(locationName);
            // Selecting the TextView is what allows marquee ellipsizing to scroll, if the layout
            // enables it.
            viewHolder.nameText.setSelected(true);

            viewHolder.shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onItemClick(view, true);
                }
            });

            viewHolder.rateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onItemClick(view, true);
                }
            });

            // Set views from data
            viewHolder.cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + " %");
            // The same current icon resource fills both the precipitation image and the main
            // weather image.
            viewHolder.precipIconImage.setImageResource(
                    WeatherUtils.getIconResource(currently.getIcon()));
            viewHolder.weatherIconImage.setImageResource(
                    WeatherUtils.getIconResource(currently.getIcon()));

            // Humidity here, and cloud cover just above, are scaled by 100 and rounded, so 0.734
            // shows as "73 %".
            viewHolder.humidityText.setText(Math.round(currently.getHumidity() * 100) + " %");
            // WeatherUtils chooses mmHg. Otherwise the raw pressure is rounded, so 1013.6 becomes
            // 1014, and is followed by the hPa label string.
            if (WeatherUtils.usesMmHg(context)) {
                viewHolder.pressureText.setText(WeatherUtils.toMmHg(currently.getPressure()) + " " +
                        context.getString(R.string.mmhg_str));
            } else {
                viewHolder.pressureText.setText(Math.round(currently.getPressure()) + " " +
                        context.getString(R.string.hpa_str));
            }

            viewHolder.dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            viewHolder.summaryDetailText.setText(
                    WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
            viewHolder.windDetailText.setText(
                    WeatherUtils.getWindDirection(currently.getWindBearing(), context));

            // When timeType is false, times are shown as 24-hour HH:mm. The L in 1000L makes the
            // product a long, so seconds such as 1,700,000,000 become 1,700,000,000,000 ms instead
            // of overflowing int. timeOffset is the location offset computed in the constructor.
            if (!timeType) {
                viewHolder.sunriseText.setText(DateUtils.formatDate(
                        weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                viewHolder.sunsetText.setText(DateUtils.formatDate(
                        weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                viewHolder.sunriseText.setText(DateUtils.formatDate(
                        weather.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                viewHolder.sunsetText.setText(DateUtils.formatDate(
                        weather.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }

            // The preference named KEY_KM_DISTANCE selects metric output. Otherwise precipitation
            // and wind are shown as received, with inch and mi/h labels.
            if (distance) {
                // Up to six decimals with no trailing zeros, so a converted 2.54 shows as "2.54"
                // and 3.0 shows as "3".
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                viewHolder.precipText.setText(decimalFormat.format(
                        WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) +
                        " " + context.getString(R.string.mm_str));
                // Metric wind uses km/h unless WeatherUtils reports a metres-per-second
                // preference.
                if (!WeatherUtils.usesMetersPerSecond(context)) {
                    viewHolder.windSpeedDetailText.setText(
                            Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " +
                                    context.getString(R.string.distance_km));
                } else {
                    viewHolder.windSpeedDetailText.setText(
                            Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " +
                                    context.getString(R.string.distance_mpers));
                }
            } else {
                // The raw double is concatenated with Java's default formatting, so zero shows as
                // "0.0 in".
                viewHolder.precipText.setText(currently.getPrecipIntensity() + " in");
                viewHolder.windSpeedDetailText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
            }

            // Fahrenheit values are shown rounded as received. The Celsius branch converts every
            // value first.
            if (fahrenheit) {
                viewHolder.windChillText.setText(Math.round(currently.getApparentTemperature()) + "");
                viewHolder.tempUnitText.setText("f");
                viewHolder.tempDetailText.setText(Math.round(currently.getTemperature()) + "");
                viewHolder.minTempDetailText.setText(Math.round(today.getTemperatureMin()) + "");
                viewHolder.maxTempDetailText.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                viewHolder.windChillText.setText(Math.round(
                        WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
                viewHolder.tempUnitText.setText("c");
                // Only the current Celsius temperature is zero-padded, and only when it rounds to
                // 1 through 9. For example, 41 °F converts to 5 °C and shows "05". Zero, negatives
                // and 10 or more are left unpadded. The non-short-circuit & still gives the same
                // result as &&.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                        Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
                    viewHolder.tempDetailText.setText("0" +
                            Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    viewHolder.tempDetailText.setText(
                            Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }

                viewHolder.minTempDetailText.setText(
                        Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                viewHolder.maxTempDetailText.setText(
                        Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            }

            // Hour's list
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, hourList, timeOffset,
                    fahrenheit, timeType, null, this);
            // The hourly list scrolls horizontally. It receives timeOffset, the unit and clock
            // flags, and this adapter as its last argument.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            viewHolder.hourDetailRecycler.setLayoutManager(linearLayoutManager);
            viewHolder.hourDetailRecycler.setItemAnimator(new DefaultItemAnimator());
            viewHolder.hourDetailRecycler.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();

            // Week list
            DailyAdapter dailyAdapter = new DailyAdapter(context, dayList, timezone, fahrenheit, null, null);
            // Unlike the hourly list, the daily list is given the timezone ID string, not
            // timeOffset.
            LinearLayoutManager dayLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.VERTICAL, false);
            viewHolder.dayDetailRecycler.setLayoutManager(dayLayoutManager);
            viewHolder.dayDetailRecycler.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, this vertical list does not run its own nested scroll
            // against a scrolling parent.
            viewHolder.dayDetailRecycler.setNestedScrollingEnabled(false);

            // From API 23 (M) up, the list is held to at least 600 pixels tall.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                viewHolder.dayDetailRecycler.setMinimumHeight(600);
            }

            viewHolder.dayDetailRecycler.setAdapter(dailyAdapter);
            dailyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The whole body is guarded, so any failure is logged and leaves the banner partly bound
     * instead of crashing the pager. An empty daily list is one such failure.
     */
    private void bindBannerDetails(View view, ViewHolder viewHolder) {
        try {
            boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean distance = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_KM_DISTANCE", context));
            boolean timeType = Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FORMAT_TIME_12H", context));

            //InitViews
            viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.ll_native_lock_left);
            viewHolder.summaryText = (TextView) view.findViewById(R.id.tv_summary_lock);
            viewHolder.tempTypeText = (TextView) view.findViewById(R.id.tv_type_temperate_lock);
            viewHolder.hourTimeText = (TextView) view.findViewById(R.id.tv_time_hour_lock);
            viewHolder.periodText = (TextView) view.findViewById(R.id.tv_type_time_lock_home);
            viewHolder.dateText = (TextView) view.findViewById(R.id.tv_time_day_lock);
            viewHolder.tempText = (TextView) view.findViewById(R.id.tv_temperature_lock);
            viewHolder.maxTempText = (TextView) view.findViewById(R.id.tv_temperature_max_lock);
            viewHolder.minTempText = (TextView) view.findViewById(R.id.tv_temperature_min_lock);
            viewHolder.windText = (TextView) view.findViewById(R.id.tv_wind_speed);
            viewHolder.thumbnailImage = (ImageView) view.findViewById(R.id.iv_thumbnail_weather);
            viewHolder.hourRecycler = (RecyclerView) view.findViewById(R.id.rv_hour_weather);
            viewHolder.settingsImage = (ImageView) view.findViewById(R.id.iv_setting_lock);
            viewHolder.cameraImage = (ImageView) view.findViewById(R.id.iv_camera_lock);
            viewHolder.addressText = (TextView) view.findViewById(R.id.tv_address_lock);
            viewHolder.unlockBar = (UnlockBar) view.findViewById(R.id.iv_unlock);

            // The per-minute receiver writes the clock into these two views. Until the banner
            // binds they are null, and updateTime does nothing.
            timeView = viewHolder.hourTimeText;
            periodView = viewHolder.periodText;

            // Unlock bar
            viewHolder.unlockBar.reset();
            viewHolder.unlockBar.setOnUnlockListener(new UnlockBar.UnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockHandler != null) {
                        unlockHandler.dismiss();
                    }
                }
            });
            // The bar is touched, telling the pager to stop intercepting so the drag is not taken
            // as a page swipe. Returning false still lets the bar handle the event itself.
            viewHolder.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    unlockHandler.disallowPagerIntercept();
                    return false;
                }
            });

            // The click handler is notified before the settings dialog is shown.
            viewHolder.settingsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onItemClick(view, true);
                    showSettingsMenu(viewHolder, view);
                }
            });

            viewHolder.cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.onItemClick(view, true);
                }
            });

            // Without a forecast the banner keeps its listeners but shows no data. The clock still
            // appears after the next minute tick.
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);

                viewHolder.unlockBar.setContentDescription("Gif");
                viewHolder.addressText.setText(locationName);
                viewHolder.dateText.setText(DateUtils.formatCurrentDateLocalized(context));
                viewHolder.summaryText.setText(
                        WeatherUtils.getLocalizedSummary(currently.getSummary(), context));
                viewHolder.thumbnailImage.setImageResource(
                        WeatherUtils.getIconResource(currently.getIcon()));
                // The clock is filled immediately instead of waiting up to a minute for the first
                // ACTION_TIME_TICK.
                updateTime();

                // Wind follows the same metric, km/h or m/s, and mi/h choice as the detail page.
                if (distance) {
                    if (!WeatherUtils.usesMetersPerSecond(context)) {
                        viewHolder.windText.setText(
                                Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) +
                                        " " + context.getString(R.string.distance_km));
                    } else {
                        viewHolder.windText.setText(
                                Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) +
                                        " " + context.getString(R.string.distance_mpers));
                    }
                } else {
                    viewHolder.windText.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                }

                if (fahrenheit) {
                    viewHolder.tempText.setText(Math.round(currently.getTemperature()) + "");
                    viewHolder.minTempText.setText(context.getString(R.string.max_temperature) +
                            Math.round(today.getTemperatureMax()));
                    viewHolder.maxTempText.setText(context.getString(R.string.min_temperature) +
                            Math.round(today.getTemperatureMin()));
                    viewHolder.tempTypeText.setText("f");
                } else {
                    viewHolder.tempTypeText.setText("c");
                    // Same zero-padding rule as the detail page: a current Celsius reading that
                    // rounds to 1 through 9 gets a leading "0".
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                            & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                        viewHolder.tempText.setText("0" +
                                Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        viewHolder.tempText.setText(
                                Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                    }

                    viewHolder.minTempText.setText(context.getString(R.string.max_temperature) +
                            Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
                    viewHolder.maxTempText.setText(context.getString(R.string.min_temperature) +
                            Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
                }

                // The hourly strip is built the same way as the detail page's, from the same
                // hourly data and flags.
                ArrayList<DataHour> dataHourList = weather.getHourly().getData();
                HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHourList, timeOffset,
                        fahrenheit, timeType, null, this);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL, false);
                viewHolder.hourRecycler.setLayoutManager(linearLayoutManager);
                viewHolder.hourRecycler.setItemAnimator(new DefaultItemAnimator());
                viewHolder.hourRecycler.setAdapter(hourlyAdapter);
                hourlyAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The dialog is built once per page holder. Every call re-reads the stored toggle states and
     * attaches fresh listeners before showing it.
     */
    private void showSettingsMenu(final ViewHolder viewHolder, View view) {
        if (viewHolder.dialog == null) {
            viewHolder.dialog = new Dialog(context);
            viewHolder.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must run before setContentView below, otherwise the window rejects it
            // at runtime.
            viewHolder.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The context is a Service, which has no activity window token, so the dialog is given
            // the system alert window type in order to be shown.
            viewHolder.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            viewHolder.dialog.setContentView(dialogView);
            viewHolder.dialog.setCancelable(true);
            WeatherUtils.setDialogSize(context, dialogView, 90, -1);
        }

        // dailyNotificationToggle drives the daily notification alarms under KEY_DAILY_NOTIFICATION,
        // while lockScreenToggle drives the lock screen service under KEY_LOCK_SCREEN.
        final ToggleButton lockScreenToggle = (ToggleButton) viewHolder.dialog
                .findViewById(R.id.tg_lock_screen_menu);
        final ToggleButton dailyNotificationToggle = (ToggleButton) viewHolder.dialog
                .findViewById(R.id.tg_notifi_screen_menu);
        TextView doneText = (TextView) viewHolder.dialog.findViewById(R.id.tvDoneLock);


        // Init ToggleButton notification
        boolean dailyNotification = Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        // setChecked notifies a listener only when the state changes. On a reused dialog, the
        // listeners attached by the previous call are still in place at this point.
        dailyNotificationToggle.setChecked(dailyNotification);
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR(
                "KEY_LOCK_SCREEN", context));

        // While notifications are off, taps on the daily toggle are ignored. The change listener
        // below checks again at the moment the state changes.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
        } else {
            dailyNotificationToggle.setClickable(false);
        }

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Enable lock screen
                    startLockService();
                    // KEY_LOCK_SCREEN is written as a boolean, while KEY_DAILY_NOTIFICATION below
                    // is written as the string "true" or "false".
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    // Disable lock screen
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }
            }
        });
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // If notifications are off when the state changes, nothing is scheduled or saved.
                // The stored preference keeps its earlier value and a toast explains why.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        // Show notification
                        scheduleAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        // Stop notification
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);
                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Done notifies the click handler with false, closes the dialog and then broadcasts the
        // unlock action.
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandler.onItemClick(view, false);
                viewHolder.dialog.dismiss();

                // Send broadcast
                sendUnlockBroadcast();
            }
        });
        viewHolder.dialog.show();
    }

    /*****************************************************/

    private void startLockService() {
        // Both calls use the same explicit component, so stopService stops exactly what
        // startService began.
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    private void stopLockService() {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    private void sendUnlockBroadcast() {
        // Any receiver registered for this action string gets the broadcast. Nothing extra is
        // attached.
        Intent cast = new Intent("com.bgrealtimeforecast.weather.unlock");
        context.sendBroadcast(cast);
    }

    /*****************************************************/

    private void scheduleAlarms() {
        // The alarms fire at 06:00, 12:00 and 18:00. Request codes 111–113 keep the three
        // PendingIntents apart, because their intents are otherwise identical, and cancelAlarms
        // relies on the same codes. 06 and 00 are octal literals equal to 6 and 0 here; 08 or 09
        // would not compile.
        scheduleAlarm(111, 06, 00, 00);
        scheduleAlarm(112, 12, 00, 00);
        scheduleAlarm(113, 18, 00, 00);
    }

    private void scheduleAlarm(int id, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_CANCEL_CURRENT replaces any PendingIntent already held under this request code.
        // Scheduling twice therefore leaves one alarm per code, not two.
        final PendingIntent pendingIntent = PendingIntent.getService(context,
                id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Repeat daily at the given time of day
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // A time that has already passed today moves to tomorrow. Scheduling at 14:30, for
        // example, sets 12:00 for tomorrow while 18:00 stays today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Fires every 24 hours from the next given local time, today's or tomorrow's. Milliseconds
        // keep the current value because only hour, minute and second are set.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * These codes must match the ones used in scheduleAlarms. A code missing here would leave its
     * alarm repeating.
     */
    private void cancelAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        final AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context,
                111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context,
                112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context,
                113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /*****************************************************/
    // Time START

    private int timeOffset = 0;

    /**
     * Both views are set by the banner binder. updateTime checks both for null, so ticks arriving
     * before the banner exists are ignored.
     */
    private TextView timeView;
    private TextView periodView;

    public interface LockScreenListener {
    }

    // For update time in lock screen
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        // ACTION_TIME_TICK is sent once a minute only to receivers registered at runtime.
        // onReceive runs on the main thread, so it can write the TextViews directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onUnlockReady() {
    }

    /**
     * The preference is re-read on every call, so switching between 12-hour and 24-hour format
     * shows up by the next tick. The clock uses the device's current time and ignores timeOffset.
     */
    @Override
    public void updateTime() {
        if (timeView != null && periodView != null) {
            try {
                // In 24-hour mode the period view is cleared so that no leftover AM/PM marker
                // remains after switching.
                if (!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    timeView.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    periodView.setText("");
                } else {
                    // In 12-hour mode "hh" gives a zero-padded hour and "a" gives the AM/PM
                    // marker. At 15:07, for example, this shows 03:07 with the afternoon marker in
                    // the period view.
                    String hour = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPm = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    timeView.setText(hour);
                    periodView.setText(amPm);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    public void onCardTouch(View view, int position) {
        // This stops the pager and its parents from intercepting the rest of the current touch
        // gesture, so a horizontal swipe on a card scrolls the card list instead of changing the
        // page.
        pager.requestDisallowInterceptTouchEvent(true);
    }

    // Time END
    /*****************************************************/
}
