/*
 * Runs the home screen: a swipeable pager with one weather page per saved place, a side drawer,
 * and list screens that cover the pager while they are open. setupPages loads the place list and
 * builds a new pager adapter. That adapter's finishUpdate tells only the settled page its place
 * and saves that position. Results from the place picker and the radar can rebuild the pages and
 * then jump to a named place. Two receivers stay registered from onCreate to onDestroy: one pushes
 * minute ticks to every fragment, the other rebuilds the pages when the location broadcast
 * arrives.
 */
package com.solterio.weather.forecast.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bgrealtimeforecast.weather.R;
import com.solterio.weather.forecast.weather.activities.BaseActivity;
import com.solterio.weather.forecast.weather.activities.MyLocationActivity;
import com.solterio.weather.forecast.weather.activities.radar.RadarActivity;
import com.solterio.weather.forecast.weather.database.ApplicationModules;
import com.solterio.weather.forecast.weather.fragments.DailyListFragment;
import com.solterio.weather.forecast.weather.fragments.HomeWeatherFragment;
import com.solterio.weather.forecast.weather.fragments.HourlyListFragment;
import com.solterio.weather.forecast.weather.fragments.HourlyWeatherFragment;
import com.solterio.weather.forecast.weather.fragments.NavigationDrawerFragment;
import com.solterio.weather.forecast.weather.models.LocationPrefereceHelper;
import com.solterio.weather.forecast.weather.models.location.Address;
import com.solterio.weather.forecast.weather.network.BaseApplication;
import com.solterio.weather.forecast.weather.util.Constants;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.weather.callbacks.update.UpdateCallbacks;

import java.util.ArrayList;

/**
 * The home screen: one HomeWeatherFragment page per saved place, the navigation drawer, and the
 * hourly, daily and day-detail lists shown over the pages.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationListener {

    /**
     * onActivityResult only checks for REQUEST_OVERLAY_PERMISSION; any other RESULT_OK result that
     * has data is read for the place extras, whichever screen sent it.
     */
    public static final int REQUEST_LOCATION = 110;
    private static final int REQUEST_RADAR = 111;
    public static final int REQUEST_OVERLAY_PERMISSION = 1102;

    /**
     * Set in onCreate and handed out by getInstance, so fragments can reach the activity without
     * holding a reference of their own.
     */
    private static MainActivity instance;

    public HourlyListFragment hourlyFragment;
    public DailyListFragment dailyFragment;
    public HourlyWeatherFragment dayDetailFragment;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private View mainLayout;
    private ViewPager viewPager;
    private View addLocationButton;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Backs the pager adapter by position; setupPages replaces it, and openRadar and
     * onActivityResult index into it using the pager's current item.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    // False while the pages are rebuilt, so only the page the pager settles on is told to show.
    private boolean pagesReady;
    private LocationPrefereceHelper locationPrefereceHelper = new LocationPrefereceHelper();

    /**
     * Intent.ACTION_TIME_TICK arrives once a minute and can only be received by a receiver
     * registered in code, which is why it is registered in onCreate.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pages are added to the support fragment manager, so this reaches them as well as
            // any list fragment that implements UpdateCallbacks.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof UpdateCallbacks) ((UpdateCallbacks) fragment).updateTime();
            }
        }
    };

    // LocationService found or changed the current location: the pages are built again.
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setupPages();
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first: the fragments take it when they are constructed.
        instance = this;
        // super.onCreate may restore fragments, and instance has to be set before that happens.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainLayout = findViewById(R.id.ll_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        addLocationButton = findViewById(R.id.iv_add_location);
        addLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationPicker();
            }
        });
        setupToolbar();

        // Set before newInstance so the drawer fragment already has the layout when it is created
        // and attached.
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        navigationDrawerFragment = NavigationDrawerFragment.newInstance();
        navigationDrawerFragment.setNavigationListener(this);
        // commit is asynchronous, so the drawer fragment is attached later on the main thread, not
        // during this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_navigation_drawer, navigationDrawerFragment).commit();

        // Leaving a list (back or the toolbar's up button) brings back the pages and the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The pages and drawer come back only when the back stack reaches 0. With two
                // stacked lists, the first back press still shows a list.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    mainLayout.setVisibility(View.VISIBLE);
                    // Puts back the drawer-arrow up indicator, which onOptionsItemSelected relies
                    // on to open the drawer.
                    setupToolbar();
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });

        // Runs after the views are found, because setupPages needs viewPager.
        setupPages();
        // Both receivers are unregistered in onDestroy, so they keep receiving while the activity
        // is paused.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        registerReceiver(locationReceiver, new IntentFilter("com.droidteam.weather.location.service"));
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(this));
    }

    /**
     * One page per saved place, opened on the position kept by LocationPrefereceHelper.
     */
    private void setupPages() {
        // Reloaded each time, so changes saved by the place picker are picked up.
        addresses = ApplicationModules.getAddressList(this);
        // The new adapter's finishUpdate ignores the pages it creates while this flag is false.
        pagesReady = false;
        // A new adapter starts with shownFragment null, so the settled page is told its place
        // again even if it is the same place as before.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        int position = locationPrefereceHelper.getLocationPosition(this);
        // A stored position that is out of range falls back to the first page. For example, a
        // stored 3 with only 2 places gives 0. false means the pager jumps without scrolling.
        viewPager.setCurrentItem(position < addresses.size() ? position : 0, false);
        pagesReady = true;
        // Asks for a layout pass; the pager fills in its pages during that pass and calls
        // finishUpdate, now with pagesReady true.
        viewPager.requestLayout();
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public ViewPager getPagerView() {
        return viewPager;
    }

    public View getAddLocationButton() {
        return addLocationButton;
    }

    public void setBackgroundImage(int resId) {
        drawerLayout.setBackgroundResource(resId);
    }

    public void onWeatherLoaded(boolean loaded) {
        // The pages report each finished load; the screen needs nothing more from it.
    }

    public void openLocationPicker() {
        startActivityForResult(new Intent(this, MyLocationActivity.class), REQUEST_LOCATION);
    }

    /**
     * The radar opens on the shown place; a place not located yet (current location) leaves the
     * radar on its first place.
     */
    public void openRadar() {
        Intent intent = new Intent(this, RadarActivity.class);
        // An empty list gives a null address, and the radar then gets no ADDRESS_ID.
        Address address = addresses.isEmpty() ? null : addresses.get(viewPager.getCurrentItem());
        if (address != null && address.getGeometry() != null) {
            intent.putExtra("ADDRESS_ID", WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng()));
        }
        startActivityForResult(intent, REQUEST_RADAR);
    }

    /**
     * Shows a list over the pages; with addToBackStack, back returns to the pages.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // Every list uses the fr_detail container, so a new list replaces the one showing.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fr_detail, fragment);
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
        // Only the back stack listener shows the pages again, when the count drops to 0.
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow: it goes back while a list is stacked and
        // otherwise opens the drawer.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; the list stack and the activity are handled only
        // once it is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationSelected(Constants.ScreenType screenType) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Any screen type other than these two is ignored after the drawer closes.
        if (screenType == Constants.ScreenType.MANAGER_LOCATION) {
            openLocationPicker();
        } else if (screenType == Constants.ScreenType.WEATHER_FORECAST) {
            openRadar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // The drawer asked through the activity, so the answer is passed on to it.
            navigationDrawerFragment.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && data != null) {
            // The pages are rebuilt before the name search, so the index found below matches the
            // new list.
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                setupPages();
            }
            // MyLocationActivity names the chosen place, RadarActivity the place it showed last.
            String name = data.hasExtra("KEY_FORMATTED_ADDRESS") ? data.getStringExtra("KEY_FORMATTED_ADDRESS")
                    : data.getStringExtra("ADDRESS_NAME");
            // Picks the first saved place whose formatted address equals the name. If nothing
            // matches, or the name is null, the pager stays where it was. For example, a name
            // found at index 2 moves the pager to page 2 without scrolling.
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address() != null && addresses.get(i).getFormatted_address().equals(name)) {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the application active while this screen is in front; onPause clears it before
        // calling super.
        BaseApplication.setActive();
    }

    @Override
    protected void onPause() {
        BaseApplication.setInactive();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages as fragments and saves the state of the
     * others. getItem creates a new HomeWeatherFragment whenever the pager needs a page.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * currentFragment is the page the pager last set as primary; shownFragment is the page
         * that was last told its place.
         */
        private HomeWeatherFragment currentFragment;
        private HomeWeatherFragment shownFragment;

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return HomeWeatherFragment.newInstance(addresses.get(position), addresses.get(position).isCurrentAddress);
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast holds because getItem only ever returns HomeWeatherFragment pages.
            currentFragment = (HomeWeatherFragment) object;
        }

        /**
         * Once the page the pager settled on has its views, it is told its place and shown; its
         * position is kept for the next start.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Runs after every pager update but acts once per newly settled page. The conditions
            // skip the build in setupPages, a page that has already been told, and a page whose
            // views do not exist yet.
            if (pagesReady && currentFragment != null && currentFragment != shownFragment && currentFragment.getView() != null) {
                shownFragment = currentFragment;
                int position = viewPager.getCurrentItem();
                // Saved here so the next setupPages opens on the last page that was shown.
                locationPrefereceHelper.setLocationPosition(position, MainActivity.this);
                shownFragment.updateAddress(addresses.get(position), addresses.get(position).isCurrentAddress);
                shownFragment.showAdsLayout();
            }
        }
    }
}
