/*
 * Shows one saved location's weather page inside the main activity, or an ad page in its place
 * when the address is flagged as an ad view. updateAddress picks which page to show, then either
 * draws cached weather from the local store or asks loadWeather to fetch it; the fetched text
 * comes back through onWeatherResult, where it is parsed, drawn by updateUi and saved under the
 * address's coordinates. updateUi is the only method that fills the shared fields currently,
 * today, hourlyData, dailyData, timezone, timeOffset and weatherEntity. The unit-change,
 * time-format and click handlers later reuse those fields, so before the first draw they work from
 * the empty defaults. bindViews must run on the freshly inflated root before anything else touches
 * a view.
 */
package com.solterio.weather.forecast.weather.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.adapter.DailyAdapter;
import com.solterio.weather.forecast.weather.adapter.HourlyAdapter;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.Preference;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.Currently;
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.util.DateUtils;
import com.solterio.weather.forecast.weather.util.ShareUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.solterio.weather.forecast.weather.weather.ItemClickHandler;
import com.solterio.weather.forecast.weather.weather.OnCardClickListener;
import com.solterio.weather.forecast.weather.weather.OnItemTouchListener;
import com.bgrealtimeforecast.weather.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Acts as its own listener for the pull-to-refresh gesture, plain view clicks, and the card, item
 * and touch callbacks that the hourly and daily adapters receive when this fragment is passed to
 * them.
 */
public class HomeWeatherFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnCardClickListener, ItemClickHandler,
        OnItemTouchListener {

    /**
     * Starts as an empty Address and is replaced from the arguments in onCreateView, then again by
     * each updateAddress call; its formatted address serves as toolbar title, as the name stamped
     * on fetched entities and as the name sent to the list fragments.
     */
    private Address address = new Address();
    /**
     * currently and today start as empty models so the unit-change handlers have something to read
     * before the first draw; updateUi replaces both, and today is always the first daily entry.
     */
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    /**
     * Both lists are replaced by the entity's own lists in updateUi and are handed to the adapters
     * and to the list fragments' bundles.
     */
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();
    private boolean stopped = false;
    /**
     * radarLoading and radarLoaded decide whether the radar WebView gets torn down: onStop and
     * radarTimeoutRunnable act only while a load is marked in progress, and the runnable also
     * requires that the load has not finished.
     */
    private boolean radarLoading = false;

    private HourlyAdapter hourAdapter;
    private DailyAdapter dayAdapter;

    private RecyclerView hourRecycler;
    private RecyclerView dayRecycler;
    private String timezone;

    private SwipeRefreshLayout swipeRefresh;
    private TextView summaryText, sunriseText, sunsetText;
    private TextView dateText, hourText, timeTypeText;
    private TextView temperatureText;

    private TextView temperatureUnitText;
    private TextView minTempText;
    private TextView maxTempText;
    private TextView precipText, windText;
    private TextView windSpeedText, speedUnitText;
    private TextView humidityText;
    private TextView cloudCoverText, dewPointText;
    private TextView pressureText, precipProbText, uvIndexText, feelsLikeText;
    private ImageView weatherIcon, precipTypeIcon, shareButton, rateButton;

    private ScrollView weatherScroll, adsScroll;
    // The one scroll listener on weatherScroll; each draw replaces it rather than adding another
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * When true, updateUi copies each drawn entity into preferences and replaces timeOffset with
     * the device's own zone offset instead of the entity's.
     */
    private boolean loadRequested;

    /**
     * Offset from UTC in milliseconds, used for every time shown on this page and passed to the
     * hourly adapter and the list fragments; an entity offset of "5.5" hours becomes 5.5 * 60 * 60
     * * 1000 = 19,800,000.
     */
    private int timeOffset = 0;

    /**
     * Last entity drawn by updateUi. loadWeather treats null here as meaning nothing has been
     * shown yet, and onTimeFormatChanged and onDayItemClick read daily times from it.
     */
    private WeatherEntity weatherEntity;
    /**
     * Created in onCreateView with this fragment as its callback, so replies to refreshWeatherData
     * arrive in onWeatherResult or onWeatherError.
     */
    @SuppressWarnings("CanBeFinal")
    private WeatherFetcher weatherFetcher;

    private WebView radarWeb;
    private ImageView radarButton;
    private RelativeLayout adsLayout;
    private LinearLayout nativeAdLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout weatherLayout;
    private ImageView fakeRadarMap;
    private ProgressBar radarProgress;
    private TextView radarOverlayText;
    private LinearLayout adTopLayout;
    private LinearLayout adBottomLayout;
    private LinearLayout adBottomNativeLayout;
    private boolean radarLoaded;

    private LinearLayout locationLayout;

    private View rootView;

    // Stops an unfinished radar load and shows the placeholder map instead
    private Runnable radarTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while a load is marked in progress and has not finished. radarLoading is
            // cleared first so that onStop will not try to tear the same WebView down a second
            // time.
            if (!radarLoaded && radarLoading && radarWeb != null) {
                radarLoading = false;
                radarWeb.stopLoading();
                radarWeb.destroy();
                radarWeb.clearCache(true);
                // The static map image replaces the radar and the spinner is hidden, so the card
                // shows a picture instead of an empty web view.
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
            }
        }
    };

    public HomeWeatherFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the address and the load flag into the arguments Bundle, which Android keeps when it
     * re-creates the fragment. onCreateView reads the address back under the same "Address" key,
     * so the two places must use matching keys.
     */
    public static HomeWeatherFragment newInstance(Address address, boolean loadRequested) {

        HomeWeatherFragment fragment = new HomeWeatherFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("Load", loadRequested);
        bundle.putSerializable("Address", address);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // rootView has to be assigned before bindViews, because every view lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();

        // The add-location button is hidden once more than three addresses are saved: a list of 4
        // hides it, while 3 or fewer, or no list at all, shows it.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationButton().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationButton().setVisibility(View.VISIBLE);
        }
        // Expects non-null arguments, which holds when the fragment was built through newInstance.
        address = (Address) getArguments().getSerializable("Address");
        weatherFetcher = new WeatherFetcher(this);
        return rootView;
    }

    /**
     * Switches the page to another address. It uses bound views, mainActivity and weatherFetcher,
     * so it must be called only after onCreateView has run.
     */
    public void updateAddress(Address address, boolean loadRequested) {

        this.address = address;
        this.loadRequested = loadRequested;

        boolean isAdView = address.isAdView();

        assert mainActivity != null;

        // The same more-than-three rule as onCreateView, checked again on each switch because the
        // saved list is read fresh from preferences.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationButton().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationButton().setVisibility(View.VISIBLE);
        }

        // A device-location address without a name gets the localized current-location label,
        // which then also becomes the toolbar title and the name stamped on fetched entities.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setToolbarTitle(address.getFormatted_address());

        // On an ad page the weather layout is hidden entirely, the two ad slots are shown or
        // hidden by the CardIds flags, and the ad scroll is reset to the top.
        if (isAdView) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            setLayoutVisible(adsTwoLayout, CardIds.showAdsTwo);
            setLayoutVisible(nativeAdLayout, CardIds.showNativeHomePage);
            adsScroll.fullScroll(View.FOCUS_UP);

        } else {
            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(View.FOCUS_UP);
            // Only an address with geometry can be looked up or fetched; without it, the weather
            // layout is shown with whatever was drawn before.
            if (address != null && address.getGeometry() != null) {
                String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                String longitude = String.valueOf(address.getGeometry().getLocation().getLng());

                // Check weather address in database
                WeatherEntity entity = ApplicationModules.getInstance().getWeatherData(getContext(), latitude, longitude);
                if (entity != null) { // If have weather data

                    // The background follows the cached current icon right away, before any
                    // refresh reply arrives.
                    mainActivity.setBackgroundImage(WeatherUtils.getBackgroundForIcon(entity.getCurrently().getIcon()));

                    // A cache entry older than 1,800,000 ms (30 minutes) triggers loadWeather, and
                    // the cached entity is still drawn on the next line; it stays on screen until
                    // onWeatherResult replaces it. An entry between 15 and 30 minutes old is only
                    // drawn: this check fails, so loadWeather's own 15-minute check is never
                    // reached. For example, a 20-minute-old entry is just shown, and a
                    // 40-minute-old one is shown and fetched again.
                    if (System.currentTimeMillis() - entity.getUpdatedTime() > 1800000L) {
                        loadWeather();
                    }
                    updateUi(entity);
                } else { // Else load data new
                    loadWeather();
                }
            }
        }
    }

    /**
     * Fills the ad slots through AdHelper. On an ad page the native and banner slots are both
     * loaded, and the ad scroll is reset to the top. On a weather page only the bottom banner slot
     * is loaded.
     */
    public void showAdsLayout() {

        if (address.isAdView()) {

            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.showBannerAd(nativeAdLayout, CardIds.nativeHomePageAd);
            AdHelper.showBannerAd(adsTwoLayout, CardIds.bannerAd);
            adsScroll.fullScroll(View.FOCUS_UP);

        } else {

            AdHelper.showBannerAd(adBottomLayout, CardIds.bannerAd);
        }

    }

    private void setLayoutVisible(LinearLayout linearLayout, boolean isVisible) {

        if (isVisible) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    // Gets weather information

    private void loadWeather() {

        // Nothing is read or fetched unless the address has a location inside its geometry; having
        // geometry alone is not enough.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)
            return;

        double lon = address.getGeometry().getLocation().getLng();
        double lat = address.getGeometry().getLocation().getLat();

        DebugLog.loge("\nlatitude, longitude: " + lat + "," + lon);
        try {
            // Stored data younger than 900,000 ms (15 minutes) is reused without sending a
            // request.
            WeatherEntity weatherData = ApplicationModules.getInstance().getWeatherData(getContext(), lat, lon);

            if (weatherData != null && (System.currentTimeMillis() - weatherData.getUpdatedTime() < 900000L)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                // Fresh data is drawn only when nothing has been drawn yet, so pulling to refresh
                // on a page that already shows recent data just stops the spinner.
                if (weatherEntity == null) {
                    updateUi(weatherData);
                }
                swipeRefresh.setRefreshing(false);
                mainActivity.onWeatherLoaded(true);
            } else {
                // A request is sent only when there is a connection; the loading dialog shown here
                // is dismissed in onWeatherResult or onWeatherError.
                if (UtilsLib.isNetworkConnect(getContext())) {
                    WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));

                    weatherFetcher.refreshWeatherData(lat, lon, 0L);
                } else {
                    // When offline, the default background replaces the weather one and the
                    // spinner stops, while any data already drawn stays in place.
                    mainActivity.setBackgroundImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRefresh() {
        // onWeatherLoaded(true) is reported as soon as loadWeather returns, whether the data came
        // from the store, a request was sent, or the device was offline.
        swipeRefresh.setRefreshing(true);
        loadWeather();
        mainActivity.onWeatherLoaded(true);
    }

    /**
     * Looks up every view from rootView and wires up the listeners. updateUi and the handlers use
     * these fields directly, so this must run first.
     */
    public void bindViews() {
        locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openLocationPicker();
            }
        });

        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        adTopLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        adBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        adBottomNativeLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);
        weatherLayout.setVisibility(View.VISIBLE);
        radarWeb = (WebView) rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);
        radarOverlayText = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;

        timeTypeText = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        temperatureUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        speedUnitText = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipTypeIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);
        rateButton = rootView.findViewById(R.id.iv_rate_home);
        shareButton = rootView.findViewById(R.id.iv_share_home);
        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        uvIndexText = (TextView) rootView.findViewById(R.id.tvUvIndex);
        precipProbText = (TextView) rootView.findViewById(R.id.tvPreciProbability);
        feelsLikeText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        ((TextView) rootView.findViewById(R.id.lbDewPoint)).setText(getContext().getString(R.string.DewPoint) + ":");
        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);
        dayRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView moreHourText = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDayText = (TextView) rootView.findViewById(R.id.llMoreDay);
        // All three ad containers start hidden here; on weather pages showAdsLayout later passes
        // only the bottom banner slot to AdHelper.
        adTopLayout.setVisibility(View.GONE);
        adBottomNativeLayout.setVisibility(View.GONE);
        adBottomLayout.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);
        radarWeb.setBackgroundColor(Color.TRANSPARENT);
        moreHourText.setOnClickListener(this);
        moreDayText.setOnClickListener(this);

        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        radarButton.setOnClickListener(this);
        radarOverlayText.setOnClickListener(this);

        weatherScroll.fullScroll(View.FOCUS_UP);
        adsScroll.fullScroll(View.FOCUS_UP);

        // Until the first updateUi, touching the scroll lets swipeRefresh intercept touches again;
        // updateUi replaces this with a listener that does the opposite.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh is enabled only while the scroll is at the very top (scrollY 0). At a
        // scrollY of 1 or more, a downward drag scrolls the content instead of refreshing. The
        // listener is kept in scrollListener so that updateUi can remove it.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0)
                    swipeRefresh.setEnabled(true);
                else
                    swipeRefresh.setEnabled(false);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.rateApp(getContext());
            }
        });
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String result, String message) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            weatherFetcher.setCancelRequested(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeather(result);
            // A reply that fails to parse leaves the page and the store unchanged, but
            // onWeatherLoaded(true) is still reported below.
            if (weatherEntity != null) {
                // The entity is stamped with the page's address name and the current time;
                // updateAddress and loadWeather compare that time against their 30-minute and
                // 15-minute limits.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                updateUi(weatherEntity);
                // Save load address to Database
                if (address != null) {
                    // Saved under the String forms of the coordinates, the same keys updateAddress
                    // uses to read the entry back.
                    String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstance().saveWeatherData(getContext(), latitude, longitude, weatherEntity);
                }
                WeatherUtils.notifyWeatherUpdated(getContext());
            }
            swipeRefresh.setRefreshing(false);
            mainActivity.onWeatherLoaded(true);
        }
        super.onWeatherResult(requestType, result, message);
    }

    // Update UI
    private void updateUi(WeatherEntity weatherEntity) {
        // A page with loadRequested copies each entity it draws into preferences under
        // KEY_ADD_DATABASE_WEATHER.
        if (loadRequested) {
            // Save weather address to [Current Location]
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if (weatherEntity != null) {
            DebugLog.loge("updateUI");
            this.weatherEntity = weatherEntity;
            try {
                // The entity's offset is given in hours as text, so "-4" becomes -4 * 3,600,000 =
                // -14,400,000 ms. If the text cannot be parsed, the previous timeOffset is kept.
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }

            weatherScroll.fullScroll(View.FOCUS_UP);
            adsScroll.fullScroll(View.FOCUS_UP);

            // get object current
            currently = weatherEntity.getCurrently();
            // get object timezone
            timezone = weatherEntity.getTimezone();

            // For the loadRequested page the entity's offset is discarded. timeOffset becomes the
            // device zone's raw offset, plus its DST saving if DST is in effect right now. For
            // example, a raw 3,600,000 with a 3,600,000 saving during summer time gives 7,200,000.
            // The inequality check below only decides whether to assign, so timeOffset always ends
            // up equal to totalOffset.
            if (loadRequested) {
                // Save current total offset in timezone
                int totalOffset = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    totalOffset += TimeZone.getDefault().getDSTSavings();
                }

                // Save to SharePreferences
                if (timeOffset != totalOffset) {
                    timeOffset = totalOffset;
                }
                PreferenceHelper.saveIntSPR("KEY_HOME_ADDRESS_OFFSET", timeOffset, getContext());
            }

            // Forecast times are in Unix seconds and are multiplied by 1000L, which makes the
            // product long arithmetic, before formatting. The date line is the weekday
            // abbreviation followed by the localized date.
            dateText.setText(DateUtils.formatDate(currently.getTime() * 1000L,
                    timeOffset, "EEE") + " " + DateUtils.formatDateLocalized(currently.getTime() * 1000L, timeOffset, getContext()));
            // This shows the reading's time, but updateTime below overwrites it with the current
            // clock moved by timeOffset.
            hourText.setText(DateUtils.formatDate(currently.getTime() * 1000L, timeOffset, "HH:mm"));

            summaryText.setText(WeatherUtils.getLocalizedSummary(currently.getSummary(), getContext()));
            hourlyData = weatherEntity.getHourly().getData();
            dailyData = weatherEntity.getDaily().getData();
            // today is the first daily entry, so an empty daily list throws here and the rest of
            // the page is left undrawn.
            today = dailyData.get(0);
            // In 12-hour mode, the dots some locales put in the AM/PM marker are stripped, so
            // "p.m." becomes "pm".
            if (!is12HourFormat()) {
                sunriseText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
            }

            updateTime();

            // Raw values are shown with the F label; otherwise they go through fahrenheitToCelsius
            // and get the C label.
            if (isFahrenheit()) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTempText.setText(Math.round(today.getTemperatureMin()) + "");
                maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // In Celsius, a rounded value from 1 to 9 gets a leading zero, so 5 shows as "05",
                // while 0, -3 and 12 show unchanged. The Fahrenheit branch never pads.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }

                minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
                maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }

            // Raw wind speed is labelled MPH. The km setting converts it to m/s or km/h, depending
            // on a second preference read through usesMetersPerSecond.
            if (isKmDistance()) {

                if (WeatherUtils.usesMetersPerSecond(getContext())) {
                    windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))));
                    speedUnitText.setText(R.string.distance_mpers);
                } else {
                    windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed()))));
                    speedUnitText.setText(R.string.distance_km);
                }
            } else {
                windSpeedText.setText(Math.round(currently.getWindSpeed()) + "");
                speedUnitText.setText(R.string.MPH);
            }
            // Cloud cover and humidity are fractions, so 0.42 shows as "42%".
            cloudCoverText.setText((Math.round(currently.getCloudCover() * (100))) + "%");

            weatherIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));
            humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");

            // The mmHg value is taken from today's daily pressure, while the hPa value comes from
            // the current reading.
            if (WeatherUtils.usesMmHg(getContext())) {
                pressureText.setText(WeatherUtils.toMmHg(today.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
            } else {
                pressureText.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
            }

            if (isFahrenheit()) {
                feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
                dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            } else {
                feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
                dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            }

            // Precipitation intensity is shown in inches unchanged, or converted to millimetres
            // with up to six decimals and no trailing zeros: 0.25 mm shows as "0.25" and 1.0 mm as
            // "1".
            if (isKmDistance()) {
                DecimalFormat decimalFormat = new DecimalFormat("#.######");
                precipText.setText(decimalFormat.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
            } else {
                precipText.setText(currently.getPrecipIntensity() + " in");
            }

            precipProbText.setText((Math.round(currently.getPrecipProbability() * 100)) + "%");
            uvIndexText.setText(currently.getUvIndex() + "");

            // Both adapters are rebuilt on every draw with the current unit and clock settings
            // built in, so any settings change needs new adapters, as the change handlers below
            // create.
            hourAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            LinearLayoutManager hourManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourRecycler.setLayoutManager(hourManager);
            hourRecycler.setItemAnimator(new DefaultItemAnimator());

            hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            dayAdapter = new DailyAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);
            LinearLayoutManager dayManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            dayRecycler.setLayoutManager(dayManager);
            dayRecycler.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the daily list scrolls with the outer ScrollView
            // instead of scrolling on its own.
            dayRecycler.setNestedScrollingEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The 600-pixel minimum height is applied only from API 23 (M) upward.
                dayRecycler.setMinimumHeight(600);
            }
            dayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();

            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
            precipTypeIcon.setImageResource(WeatherUtils.getIconResource(currently.getIcon()));

            mainActivity.setBackgroundImage(WeatherUtils.getBackgroundForIcon(currently.getIcon()));
            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefresh.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
            // From the first draw on, touching the scroll asks swipeRefresh not to intercept, and
            // refreshing then depends on the scroll listener below enabling it at the top.
            weatherScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    swipeRefresh.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (weatherScroll.getScrollY() == 0)
                        swipeRefresh.setEnabled(true);
                    else
                        swipeRefresh.setEnabled(false);
                }
            });
        }
    }

    /**
     * Redraws only the temperature views from the cached currently and today, then rebuilds both
     * adapters; before the first updateUi it reads the empty default models.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

        if (isFahrenheit()) {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) + "");
            dewPointText.setText(Math.round(currently.getDewPoint()) + "");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTempText.setText(Math.round(today.getTemperatureMin()) + "");
            maxTempText.setText(Math.round(today.getTemperatureMax()) + "");
            temperatureUnitText.setText("F");
        } else {
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) + "");
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) + "");
            minTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())) + "");
            maxTempText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())) + "");
            temperatureUnitText.setText("C");

            // The same rule as in updateUi: a rounded Celsius value from 1 to 9 gets a leading
            // zero.
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }

        // Only the adapters are replaced; the recyclers keep the layout managers that updateUi set
        // on them.
        hourAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
        dayAdapter = new DailyAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);

        hourRecycler.setAdapter(hourAdapter);
        dayRecycler.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();
        hourAdapter.notifyDataSetChanged();
    }


    /**
     * Recomputes only precipitation and wind from the cached currently, with the same unit rules
     * as updateUi; the adapters are not rebuilt here.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();

        if (isKmDistance()) {
            DecimalFormat decimalFormat = new DecimalFormat("#.######");
            precipText.setText(decimalFormat.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str));
            if (WeatherUtils.usesMetersPerSecond(getContext())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))));
                speedUnitText.setText(R.string.distance_mpers);
            } else {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed()))));
                speedUnitText.setText(R.string.distance_km);
            }

        } else {
            precipText.setText(currently.getPrecipIntensity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            speedUnitText.setText(R.string.MPH);
        }
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // updateUi assigns timezone after weatherEntity, so a non-null timezone here means
        // weatherEntity is set and its first daily entry can be read.
        if (timezone != null) {
            if (!is12HourFormat()) {
                sunriseText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                sunsetText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
                sunsetText.setText(DateUtils.formatDate(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
            }

            updateTime();

            // Only the hourly adapter is rebuilt, because the daily adapter is not given the
            // 12-hour flag.
            hourAdapter = new HourlyAdapter(getContext(), hourlyData, timeOffset, isFahrenheit(), is12HourFormat(), this, this);
            hourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does the same cleanup as onWeatherResult: the dialog is dismissed and the spinner stopped
     * for every request type, and the base class is always called last.
     */
    @Override
    public void onWeatherError(WeatherRequestType requestType, int errorCode, String message) {
        WeatherUtils.dismissLoadingDialog();
        swipeRefresh.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(WeatherRequestType.WEATHER_REQUEST)) {
            weatherFetcher.setCancelRequested(false);
            mainActivity.onWeatherLoaded(true);

            // Error code -101 leaves the current background in place; every other code switches to
            // the default bg1 image.
            if (errorCode != -101) {
                mainActivity.setBackgroundImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            // Only a non-empty message is shown as a toast.
            if (!message.isEmpty()) {
                showToast(message);
            }
        }
        super.onWeatherError(requestType, errorCode, message);
    }

    /**
     * Volley transport errors reset the background to bg1 and stop the spinner, after the base
     * class has handled them.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setBackgroundImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llMoreHour:
                // Opens the hourly list only when there is data, passing the hourly list, timezone
                // name, millisecond offset and address name under four keys; the navigation drawer
                // is locked closed before the fragment is shown.
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyFragment = new HourlyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }
                break;

            case R.id.llMoreDay:
                // Same pattern for the daily list, with the day data under KEY_DAY.
                if (dailyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", timeOffset);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment, true);
                }
                break;
            case R.id.tv_overlay_web_radar:
                // Guarded by an instanceof check because getContext can return any Context, or
                // null once the fragment is detached.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.btn_radar_address:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        // A radar load still marked in progress is stopped and its WebView destroyed. radarLoading
        // is then cleared, so radarTimeoutRunnable does nothing if it fires later.
        if (radarWeb != null && radarLoading) {
            radarWeb.stopLoading();
            radarWeb.clearCache(true);
            radarWeb.destroy();
        }
        stopped = true;
        radarLoading = false;
        super.onStop();
    }

    @Override
    public void onItemClick(View view, boolean isClickMoreButton) {
        // Card taps open the same list fragments as the More buttons, but without the non-empty
        // check, so an empty list is passed on as it is.
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.dailyFragment = new DailyListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_DAY", dailyData);
                bundle.putString("KEY_TIMEZONE", timezone);
                bundle.putInt("KEY_OFFSET", timeOffset);
                bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.dailyFragment.setArguments(bundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.dailyFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.hourlyFragment = new HourlyListFragment();
                Bundle bundleHourly = new Bundle();
                bundleHourly.putSerializable("KEY_HOURLY", hourlyData);
                bundleHourly.putString("KEY_TIMEZONE", timezone);
                bundleHourly.putInt("KEY_OFFSET", timeOffset);
                bundleHourly.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.hourlyFragment.setArguments(bundleHourly);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.hourlyFragment, true);
                break;

        }
    }

    @Override
    public void onDayItemClick(View view, int position, boolean isClickMoreButton) {
        switch (view.getId()) {
            case R.id.tvDayItem:
                try {
                    if (weatherEntity != null) {
                        String addressName = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        // position indexes the daily list. An index outside it, or a missing
                        // location, is caught and logged, and nothing opens.
                        long timeDay = weatherEntity.getDaily().getData().get(position).getTime();
                        // timeDay is the day's raw time value from the entity, passed on
                        // unchanged; the detail fragment gets the timezone name, not timeOffset.
                        mainActivity.dayDetailFragment = HourlyWeatherFragment.newInstance(addressName, timezone, latitude, longitude, timeDay);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.dayDetailFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
        }
    }

    @Override
    public void onCardTouch(View view, int position) {
        // Touching a day or hour card asks the main pager view not to intercept, so drags that
        // start on a card stay with the card instead of being taken by the pager.
        switch (view.getId()) {
            case R.id.ll_day:
                mainActivity.getPagerView().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getPagerView().requestDisallowInterceptTouchEvent(true);
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateTime() {
        // Any formatting failure is swallowed, leaving the previous text on screen.
        try {
            if (!is12HourFormat()) {
                hourText.setText(DateUtils.formatCurrentTime(timeOffset, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            } else {
                hourText.setText(DateUtils.formatCurrentTime(timeOffset, "hh:mm"));
                timeTypeText.setVisibility(View.VISIBLE);
                timeTypeText.setText(DateUtils.formatCurrentTime(timeOffset, "a").replaceAll("\\.", ""));
            }
        } catch (Exception ignored) {
        }
    }

}
