/*
 * Shows a weather radar map for one saved address in a web view, with a navigation drawer, a radar
 * type drop menu, a unit panel and an optional banner ad. RadarPresenter is built in onCreate with
 * the address id from the intent. It reads settings and the address list, then calls back through
 * the RadarView methods: showSettings fills the unit panel, showAddress sets the header,
 * setArrowsVisible toggles the next and previous arrows, and loadRadarPage loads the map. Unit
 * changes, type changes, reloads and banner size changes ask the presenter to refresh, which loads
 * a new page. Back, the switch buttons and the drawer's home and forecast entries all leave
 * through returnResult.
 */
package com.solterio.weather.forecast.weather.activities.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.activities.MyLocationActivity;
import com.solterio.weather.forecast.weather.activities.radar.menu.RadarTypeMenuView;
import com.solterio.weather.forecast.weather.activities.radar.menu.TemperatureRadarView;
import com.solterio.weather.forecast.weather.base.BaseActivity;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.fragments.NavigationDrawerFragment;
import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.radar.RadarType;
import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.util.Constants;
import com.solterio.weather.forecast.weather.util.DisplayUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.util.radar.RadarDisplay;
import com.solterio.weather.forecast.weather.util.radar.RadarTypeProvider;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.bgrealtimeforecast.weather.R;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Serves as the RadarView for RadarPresenter and as the click listener for the header, arrow and
 * switch buttons.
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {
    private Context context;
    private RadarPresenter radarPresenter;

    private ViewGroup menuButton;
    private DrawerLayout drawerLayout;
    private NavigationDrawerFragment navigationMenuFragment;
    private FrameLayout navigationMenuContainer;
    private ViewGroup dropMenuButton;
    private FrameLayout dropMenuContainer;
    private RadarTypeMenuView radarTypeMenuView;
    private FrameLayout temperatureContainer;
    private TemperatureRadarView settingsView;
    private LinearLayout adsContainer;
    private RelativeLayout progressLayout;
    private TextView progressText;
    private WebView webView;
    private ImageView switchWeatherButton;
    private ImageView forecastFab;
    private ImageView reloadButton;
    private ImageView closeButton;
    private ImageView dropMenuIcon;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView addressText;
    private TextView radarTypeText;
    private RelativeLayout changePageLayout;

    /**
     * Tracks whether the radar type menu is open. toggleDropMenu flips it, and a type selection or
     * a reload sets it back to false before the menu is hidden.
     */
    private boolean dropMenuOpen = false;
    private boolean pendingRefresh = false;

    /**
     * Set when a location screen reports a changed address list. returnResult then adds a marker
     * extra for the caller.
     */
    private boolean addressListChanged = false;
    /**
     * Name of the address on screen, set by showAddress. It is returned to the caller and used to
     * reselect the same address after the list changes.
     */
    private String formattedAddress = "";
    /**
     * Value of the ADDRESS_ID extra. When it is empty, the presenter starts at the first saved
     * address.
     */
    private String addressId = "";
    /**
     * Banner height in dp last used for the map size. updateMapSize compares against it to decide
     * whether to reload the radar.
     */
    private int appliedBannerHeight = 0;

    /**
     * Created lazily by startLoadTimeout or onPageFinished on the thread that runs the web view
     * callbacks.
     */
    private Handler handler;
    // Stops a radar page load that takes too long
    Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Posted by startLoadTimeout and cancelled by onPageFinished and onDestroy, so it
            // fires only when a page has not finished within the delay.
            if (webView != null) {
                webView.stopLoading();
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the extras must be read before the presenter is built with addressId, and
        // the views must be bound before initBannerAd and selectCurrentAddress, because both lead
        // to code that uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        readIntentExtras();
        radarPresenter = new RadarPresenter(context, addressId);
        radarPresenter.attachView(this);
        bindViews();
        initBannerAd();
        radarPresenter.selectCurrentAddress();
    }

    /**
     * Leaves addressId empty when there are no extras or no ADDRESS_ID key.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_ID")) {
                addressId = getIntent().getStringExtra("ADDRESS_ID");
            }
        }
    }

    /**
     * Looks up the views, routes the button clicks to onClick, applies the offline or online
     * layout and attaches the navigation drawer fragment.
     */
    private void bindViews() {
        navigationMenuContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = (LinearLayout) findViewById(R.id.ll_ads_radar);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        switchWeatherButton = (ImageView) findViewById(R.id.iv_switch_weather);
        forecastFab = (ImageView) findViewById(R.id.fab_weather_forecast);
        reloadButton = (ImageView) findViewById(R.id.btn_radar_reload);
        closeButton = (ImageView) findViewById(R.id.iv_close_radar);
        dropMenuIcon = (ImageView) findViewById(R.id.iv_drop_menu);
        nextButton = (ImageView) findViewById(R.id.iv_next_radar);
        previousButton = (ImageView) findViewById(R.id.iv_previous_radar);
        webView = (WebView) findViewById(R.id.web_view_radar);
        addressText = (TextView) findViewById(R.id.tv_address_radar);
        radarTypeText = (TextView) findViewById(R.id.tv_type_radar);
        dropMenuButton = (ViewGroup) findViewById(R.id.btn_drop_menu_radar);
        menuButton = (ViewGroup) findViewById(R.id.btn_menu_radar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_radar);
        changePageLayout = (RelativeLayout) findViewById(R.id.fr_change_page);

        // The forecast button starts hidden and is shown again only by showFullScreenLayout in
        // offline mode.
        forecastFab.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastFab.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        addressText.setOnClickListener(this);

        dropMenuContainer = (FrameLayout) findViewById(R.id.fr_drop_menu_radar);
        temperatureContainer = (FrameLayout) findViewById(R.id.fr_temperature_radar);

        // In offline mode the map takes the full height with no banner, the unit panel and weather
        // switch are hidden, and the forecast button is shown instead. appliedBannerHeight is
        // still 0 here, so updateMapSize does not refresh.
        if (RadarTypeProvider.offlineMode) {
            updateMapSize(0);
            showFullScreenLayout();
        } else {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        // The header shows the title of the radar type stored in preferences until showAddress or
        // a type selection updates it.
        radarTypeText.setText(RadarDisplay.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));
        navigationMenuFragment = NavigationDrawerFragment.newInstance();
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU", navigationMenuFragment, R.id.fr_navigation_menu_radar);
        // The listener is set after the fragment is added, so drawer selections reach
        // onNavigationSelected.
        navigationMenuFragment.setNavigationListener(this);
    }

    public void initBannerAd() {
        // Without a network no banner is created, and neither ad callback calls updateMapSize. The
        // banner is kept in the static CardIds.bannerAd, which is why the callbacks check it for
        // null.
        if (UtilsLib.isNetworkConnect(context)) {
            CardIds.bannerAd = AdHelper.createBannerAd(getActivityContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // updateMapSize runs before appliedBannerHeight is updated, so it still
                    // compares against the previous banner height.
                    updateMapSize(0);
                    appliedBannerHeight = 0;
                    if (CardIds.bannerAd != null) CardIds.bannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // First load: appliedBannerHeight is 0 and the new height is 50, so the radar
                    // is rebuilt at the smaller size. A repeated onAdLoaded finds 50 == 50 and
                    // does not reload.
                    updateMapSize(50);
                    appliedBannerHeight = 50;
                    if (CardIds.bannerAd != null) CardIds.bannerAd.setVisibility(View.VISIBLE);
                }
            });
            AdHelper.showBannerAd(adsContainer, CardIds.bannerAd);
        }
    }

    // Map size in dp: the screen minus the banner, a 56dp bar and the status bar
    private void updateMapSize(int bannerHeight) {
        int widthPx = DisplayUtils.getScreenWidth(context);
        // Example: a 1080 by 1920 px screen at 3 px per dp, a 50 dp banner and a 72 px status bar
        // give 1920 - 318 - 72 = 1530 px, which is 510 dp high, and 1080 px, which is 360 dp wide.
        int totalHeight = DisplayUtils.getScreenHeight(context) - UtilsLib.convertDPtoPixel(context, bannerHeight + 56) - DisplayUtils.getStatusBarHeight(context);
        RadarDisplay.widthDp = (int)UtilsLib.convertPixelsToDp(context, widthPx);
        RadarDisplay.heightDp = (int)UtilsLib.convertPixelsToDp(context, totalHeight);
        // A reload is requested only when the banner height differs from the one last applied, so
        // the page is rebuilt only when its size actually changes.
        if (appliedBannerHeight != bannerHeight) radarPresenter.refreshRadar();
    }

    private void showFullScreenLayout() {
        temperatureContainer.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastFab.setVisibility(View.VISIBLE);
        // Adding CENTER_VERTICAL to the existing params and setting them back moves the arrow bar
        // to the vertical middle of its parent.
        RelativeLayout.LayoutParams changeParams = (RelativeLayout.LayoutParams)changePageLayout.getLayoutParams();
        changeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(changeParams);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Reloads only when the stored radar type is the temperature layer; any other type keeps
        // the page already loaded.
        if (PreferenceHelper.getRadarType(context).equals(RadarDisplay.RadarLayerType.TEMPERATURE.toString())) radarPresenter.refreshRadar();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // A distance unit change reloads the wind, pressure, clouds and waves layers; any other
        // type is left as it is.
        if (PreferenceHelper.getRadarType(context).equals(RadarDisplay.RadarLayerType.WIND.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarDisplay.RadarLayerType.PRESSURE.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarDisplay.RadarLayerType.CLOUDS.toString())
                || PreferenceHelper.getRadarType(context).equals(RadarDisplay.RadarLayerType.WAVES.toString())) {
            radarPresenter.refreshRadar();
        }
    }

    @Override
    public void showAddress(Address address) {
        // Keeps formattedAddress in step with the header, because returnResult and the reselection
        // in onActivityResult both read it.
        formattedAddress = address.getFormatted_address();
        addressText.setText(formattedAddress);
        radarTypeText.setText(RadarDisplay.getRadarTypeTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void loadRadarPage(String radarPageUrl) {
        // Each call sets up the web view again and replaces both clients, so the progress overlay
        // and timeout follow the newest page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Fully transparent, so the layout behind shows through the web view.
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (RadarTypeProvider.offlineMode) {
            // In offline mode the argument is HTML markup, loaded directly with an empty base URL
            // rather than fetched.
            webView.loadDataWithBaseURL("", radarPageUrl, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            // Online, the argument is fetched as a URL, with built-in and pinch zoom enabled.
            webView.loadUrl(radarPageUrl);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows progress as a percentage such as "45%"; any exception from the text
                    // view is ignored.
                    progressText.setText(newProgress + "%");
                } catch (Exception e) {
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The map is hidden and the overlay shown while loading. onPageFinished shows the
                // map and hides the overlay, and the timeout hides the overlay.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The handler may not exist yet, so it is created before the pending timeout
                    // is cancelled.
                    if (handler == null) handler = new Handler();
                    handler.removeCallbacks(loadTimeoutTask);
                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    private void startLoadTimeout() {
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(loadTimeoutTask);
        // Earlier callbacks are removed first, so only the latest page start holds a pending timer
        // of 1000 × 90 ms, which is 90 seconds.
        handler.postDelayed(loadTimeoutTask, (1000 * 90));
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // refreshRadar reads the type from preferences, not from radarType. The flag is reset
        // before hiding so the next toggle opens the menu again.
        dropMenuOpen = false;
        radarTypeText.setText(radarType.title);
        radarPresenter.refreshRadar();
        hideDropMenu();
    }

    @Override
    public void showSettings(AppSettings settings) {
        if (temperatureContainer != null) {
            // Removes the old panel before adding a new one, so each settings update leaves
            // exactly one unit panel.
            temperatureContainer.removeAllViews();
            settingsView = new TemperatureRadarView(getActivityContext(), this, settings);
            temperatureContainer.addView(settingsView);
        }
    }

    @Override
    public void setArrowsVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden arrows take no space when there are fewer
            // than two addresses.
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code REQUEST_LOCATION is shared with the drawer's location entry.
            // onActivityResult handles it for both.
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.tv_address_radar:
                Intent managerPlace = new Intent(context, MyLocationActivity.class);
                startActivityForResult(managerPlace, MainActivity.REQUEST_LOCATION);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            case R.id.iv_previous_radar:
                // Moving to another address and returning to the weather screen are blocked with a
                // toast when there is no network.
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    radarPresenter.selectPreviousAddress();
                }
                break;
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    radarPresenter.selectNextAddress();
                }
                break;
            case R.id.iv_switch_weather:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    returnResult();
                }
                break;
            case R.id.fab_weather_forecast:
                if (!UtilsLib.isNetworkConnect(context)) {
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                } else {
                    returnResult();
                }
                break;
            case R.id.btn_radar_reload:
                // The reload also closes the drop menu; resetting the flag first keeps it
                // consistent with the menu's visibility.
                dropMenuOpen = false;
                radarPresenter.refreshRadar();
                hideDropMenu();
                break;
        }
    }

    /**
     * The result carries ADDRESS_NAME with the current address, and KEY_ADDRESS_LIST_BE_CHANGED,
     * whose value repeats the key, only after a location screen reported a list change.
     */
    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", formattedAddress);
        if (addressListChanged) intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onNavigationSelected(Constants.ScreenType screen) {
        // HOME returns the first saved address name instead of the one on screen, MANAGER_LOCATION
        // opens the location screen, and WEATHER_FORECAST returns the address on screen. Null and
        // other screens only close the drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        if (screen != null) {
            if (screen == Constants.ScreenType.HOME) {
                formattedAddress = radarPresenter.getFirstAddressName();
                returnResult();
            } else if (screen == Constants.ScreenType.MANAGER_LOCATION) {
                Intent managerPlace = new Intent(context, MyLocationActivity.class);
                startActivityForResult(managerPlace, MainActivity.REQUEST_LOCATION);
            } else if (screen == Constants.ScreenType.WEATHER_FORECAST) {
                returnResult();
            }
        }
    }

    private void toggleDropMenu() {
        // Opening needs a network and shows a toast without one; closing is always allowed.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) showDropMenu(); else hideDropMenu();
        }
    }

    private void showDropMenu() {
        // A new RadarTypeMenuView is built each time the menu opens; hideDropMenu removes all
        // children, so menus do not pile up.
        dropMenuContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureContainer.setVisibility(View.GONE);
        if (dropMenuContainer != null) {
            radarTypeMenuView = new RadarTypeMenuView(getActivityContext(), this);
            dropMenuContainer.addView(radarTypeMenuView);
        }
    }

    private void hideDropMenu() {
        dropMenuContainer.removeAllViews();
        dropMenuContainer.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        // The unit panel comes back only when online, matching the offline layout that keeps it
        // hidden.
        if (!RadarTypeProvider.offlineMode) temperatureContainer.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a location result, a changed list first reselects the previously shown address by
        // name and updates widgets. A chosen address is applied afterwards, so when both extras
        // are present the chosen address wins.
        if (resultCode == RESULT_OK) {
            if (requestCode == MainActivity.REQUEST_LOCATION) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    radarPresenter.selectAddressByName(formattedAddress);
                    WeatherUtils.updateWidgets(this);
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String address = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    radarPresenter.selectAddressByName(address);
                }
            }
        }
        // Overlay permission results go to the drawer fragment whatever the result code.
        if (requestCode == MainActivity.REQUEST_OVERLAY_PERMISSION) navigationMenuFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it finishes with the result.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            returnResult();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancels the timeout so it cannot reach the destroyed web view, then destroys the web
            // view and detaches the presenter. Exceptions are ignored so super.onDestroy still
            // runs.
            if (handler != null) handler.removeCallbacks(loadTimeoutTask);
            webView.stopLoading();
            webView.destroy();
            radarPresenter.detachView();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
