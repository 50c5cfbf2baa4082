/*
 * Displays the weather lock screen as two system windows: a full-screen view from the inflated
 * layout and an invisible zero-size overlay. onCreate shows content only after overlay permission
 * is confirmed. loadWeather takes the first saved address and either reuses a stored entity
 * younger than fifteen minutes or requests new data, which comes back to onWeatherResult. Every
 * bound entity gets a fresh LockScreenPagerAdapter. The current pager page decides which edge can
 * be swiped, and a fully opened swipe dismisses the screen. Clicks from the pages unlock, open the
 * app, share or rate, and every path except the default calls stopSelf followed by onDestroy.
 */
package com.solterio.weather.forecast.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.adapter.LockScreenPagerAdapter;
import com.solterio.weather.forecast.weather.util.NotificationPermissionChecker;
import com.solterio.weather.forecast.weather.util.ShareUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.models.weather.WeatherEntity;
import com.solterio.weather.forecast.weather.network.BaseApplication;
import com.solterio.weather.forecast.weather.network.WeatherFetcher;
import com.solterio.weather.forecast.weather.network.WeatherListener;
import com.solterio.weather.forecast.weather.network.WeatherRequestType;
import com.solterio.weather.forecast.weather.weather.CirclePageIndicatorLockScreen;
import com.solterio.weather.forecast.weather.weather.ItemClickHandler;
import com.solterio.weather.forecast.weather.weather.FeatureChecker;
import com.solterio.weather.forecast.weather.weather.kenburnsview.KenBurnsView;
import com.bgrealtimeforecast.weather.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

/**
 * Service that shows the weather lock screen as a system-alert window over other apps. Cached
 * weather is shown first, then loadWeather refreshes it. The windows are removed in onDestroy.
 */
public class LockScreen extends Service implements Response.ErrorListener,
        LockScreenPagerAdapter.LockScreenListener, WeatherListener, ItemClickHandler, FeatureChecker {
    private Context context;
    private View lockView;
    private View overlayView;
    private WindowManager windowManager;
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ViewPager viewPager;
    private KenBurnsView backgroundView;
    private LockScreenPagerAdapter pagerAdapter;
    /**
     * Starts as an empty Address, so it is never null before loadWeather replaces it. Its geometry
     * is null-checked before use.
     */
    private Address address = new Address();
    private NotificationPermissionChecker notificationChecker;
    /**
     * Replaced by each cache read and each parsed response. The null-check in onWeatherResult
     * means a failed parse does not clear the pages.
     */
    private WeatherEntity weatherEntity;
    // The page and swipe listeners are added by the first bindWeather only
    private boolean listenersAdded = false;


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);




    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On API 23 and above without overlay permission, it opens the system settings screen and
     * returns false without adding windows. In every other case it adds both windows and returns
     * true.
     */
    public boolean ensureOverlayPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ask get overlay permission from user
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                hasPermission = false;
            } else showOverlayViews();

        } else {
            showOverlayViews();
        }
        return hasPermission;
    }

    public void showOverlayViews() {
        // Zero size, TYPE_SYSTEM_OVERLAY and not focusable, so this window occupies no visible
        // area and takes no input.
        WindowManager.LayoutParams overlayViewLayoutParams = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );
        WindowManager manager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        manager.addView(overlayView, overlayViewLayoutParams);

        // Covers the whole screen. FLAG_NOT_FOCUSABLE is not set, so this window can receive key
        // and touch input.
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        windowManager.addView(lockView, localLayoutParams);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        notificationChecker = new NotificationPermissionChecker(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated before the permission check because showOverlayViews adds this view. When
        // permission is missing the service calls stopSelf instead.
        lockView = inflater.inflate(R.layout.activity_lock_screen, null);
        if (ensureOverlayPermission()) {
            bindViews();

            // The cached entity may be null. bindWeather then builds an empty adapter so the pager
            // still has pages.
            weatherEntity = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
            }.getType(), context);

            bindWeather(weatherEntity);
            loadWeather();

		/* hide nav bar */
            final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            // API 11 to 13 only dims the system bars. API 14 and above request a full-screen
            // layout with the navigation bar hidden.
            if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB
                    && currentApiVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            } else if (currentApiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // or this for full-screen mode:
                lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } else stopSelf();

    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) lockView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) lockView
				.findViewById(R.id.swipe_refresh_lock_screen);


        viewPager = (ViewPager) lockView
                .findViewById(R.id.viewpager_lock_screen);

        backgroundView = (KenBurnsView) lockView
				.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) lockView.findViewById(R.id.indicator_lock);
        float density = getResources().getDisplayMetrics().density;

        // Converts 5 dp to pixels: at density 2.0 the radius is 10 px.
        pageIndicator.setRadius(5f * density);
        // The user cannot pull to refresh. The spinner is driven by setRefreshing calls, which
        // never invoke this listener.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadWeather();
            }
        });
        // Consuming every touch keeps taps on the dots from reaching the pager.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The first page is 0, so the screen starts with a left-edge drag.
        enableLeftSwipe();

    }

    /**
     * Paired with enableRightSwipe: each enables one edge and disables the other three.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);

    }

    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    /**
     * Page 0 drags from the left and page 1 from the right. Any other page keeps the mode already
     * set.
     */
    private void updateSwipeMode() {
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    private void loadWeather() {
        // Every exit path below turns the spinner off, either directly or through a result or
        // error callback.
        refreshLayout.setRefreshing(true);
        List<Address> data = ApplicationModules.getAddressList(context);
        // The first saved address replaces the field. With no saved list the field keeps its
        // previous value.
        if (data != null && !data.isEmpty()) address = data.get(0);
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // Offline, only a toast is shown; the pages keep whatever was bound.
            if (!UtilsLib.isNetworkConnect(this)) {
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            } else {

                weatherEntity = ApplicationModules.getInstance().getWeatherData(this, lat, lng);
                // Cached data younger than 15 minutes is used as is
                if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L)) {
                    String dateTime = UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss");
                    DebugLog.loge("\nUse data in DB - Data updated: " + dateTime);
                    bindWeather(weatherEntity);
                    refreshLayout.setRefreshing(false);
                } else {
                    // A missing or older entity triggers a fetch tagged LOCK_WEATHER, which ends
                    // in onWeatherResult or one of the two error callbacks.
                    new WeatherFetcher(WeatherRequestType.LOCK_WEATHER, this).refreshWeatherDataAfter30Min(lat, lng, 0L);
                }
            }
        } else refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(View v, boolean lockToggle) {
        // Each branch except the default calls stopSelf and then onDestroy directly, so the
        // windows are removed at once.
        switch (v.getId()) {

            case R.id.tvDoneLock:
                boolean isLockScreen = PreferenceHelper.getBooleanSPR(
                        "KEY_LOCK_SCREEN", context);
                // With KEY_LOCK_SCREEN set, the done button does nothing; otherwise it tears down
                // and sends the unlock broadcast.
                if (!isLockScreen) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.bgrealtimeforecast.weather.unlock"));

                }
                break;
            case R.id.iv_camera_lock:
                // On false from isAppInstalled, the package's launch intent is started if one
                // exists. On true, MainActivity is reopened only when BaseApplication reports the
                // app inactive.
                if (!WeatherUtils.isAppInstalled(context,
                        "com.bgrealtimeforecast.weather")) {
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage(
                                    "com.bgrealtimeforecast.weather");
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(launchIntent);
                    }

                } else {
                    if (!BaseApplication.isActive()) {
                        // Runs only while BaseApplication.isActive() is false; MainActivity
                        // restarts in a cleared task. No instance exists when the app has not
                        // been opened since its process started.
                        if (MainActivity.getInstance() != null) MainActivity.getInstance().finish();
                        Intent intent = new Intent(LockScreen.this,MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }


                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // Teardown comes before sharing, so the share screen opens after the windows are
                // gone.
                ShareUtils.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareUtils.rateApp(context);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove the lock view and the overlay from the window manager
        try {

            // The two views are always added together in showOverlayViews, so they are removed
            // together under one check.
            if (lockView != null && windowManager != null) {
                windowManager.removeView(lockView);
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // pagerAdapter is null when bindViews never ran; the resulting exception is caught and
            // logged.
            pagerAdapter.unregister();
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onWeatherResult(WeatherRequestType requestType, String response, String tag) {

        // Other request types are ignored and leave the spinner as it is.
        if (requestType.equals(WeatherRequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weatherEntity = WeatherUtils.parseWeather(response);
            if (weatherEntity != null) {
                // Stamping the time here makes loadWeather's age check count from this fetch.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address
                            .getFormatted_address());
                    // Stored under the same coordinates that loadWeather reads back, so the next
                    // load within fifteen minutes reuses this entity.
                    ApplicationModules.getInstance().saveWeatherData(this, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), weatherEntity);
                }
                bindWeather(weatherEntity);

            }


            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * The pages are bound when the adapter is built, so each entity gets a new adapter; null only
     * builds the empty one when there is none yet.
     */
    private void bindWeather(WeatherEntity entity) {

        if (entity != null) {
            // The background image is picked from the current condition's icon.
            backgroundView.setImageResource(WeatherUtils
                    .getBackgroundForIcon(entity.getCurrently()
                            .getIcon()));

            String address = entity.getAddressFormatted();

            if (pagerAdapter != null) {
                // The old adapter is unregistered before it is replaced.
                pagerAdapter.unregister();
            }
            pagerAdapter = new LockScreenPagerAdapter(this, entity,
                    address, this, this, this, notificationChecker, viewPager);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);

        } else {
            // A null entity leaves an existing adapter in place and builds the empty one only when
            // none exists yet.
            if (pagerAdapter == null) {//only for first load there is no internet
                pagerAdapter = new LockScreenPagerAdapter(this, null,
                        null, this, this, this, notificationChecker, viewPager);
                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // ViewPager and SwipeLayout keep every listener added, so without this flag each bind
        // would add another copy.
        if (listenersAdded) return;
        listenersAdded = true;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateSwipeMode();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {
            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                // A drag that reaches the fully open state closes the lock screen.
                dismiss();
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                // Restores full opacity after a drag that did not reach the end.
                viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // Fades the pages over 300 px of drag: offset 0 gives alpha 1.0, offset 150 gives
                // 0.5 and offset 300 gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xPos, float yPos) {
            }
        });
    }


    @Override
    public void disallowPagerIntercept() {
        // Stops the pager and its parent views from intercepting the current gesture. Android
        // clears this flag at the next down event.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void dismiss() {
        // stopSelf is followed by a direct onDestroy, so the windows are removed immediately.
        stopSelf();
        onDestroy();
    }

    @Override
    public void onWeatherError(WeatherRequestType requestType,
                               int errorCode, String errorMessage) {
        refreshLayout.setRefreshing(false);
    }
}
