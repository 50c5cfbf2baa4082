/*
 * Shows a list of daily forecast entries for one place, with all data taken from the fragment's
 * arguments: the day list, an offset, a time zone name and an address name. onCreateView inflates
 * the layout and calls setupViews. setupViews makes the toolbar the activity's action bar, shows a
 * banner ad, reads the arguments, copies the days into items and hands items to a new
 * HourlyAdapter2. The two unit-change callbacks build a fresh adapter over the same items, because
 * the adapter gets the unit settings only through its constructor.
 */
package com.solterio.weather.forecast.weather.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.adapter.HourlyAdapter2;
import com.solterio.weather.forecast.weather.models.weather.DataDay;
import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.bgrealtimeforecast.weather.R;

import java.util.ArrayList;

public class DailyListFragment extends BaseWeatherFragment {

    private View rootView;
    private Toolbar toolbar;

    private ListView listView;

    private TextView addressView;
    private LinearLayout bannerLayout;

    private HourlyAdapter2 adapter;

    /**
     * The list given to every adapter built here; refreshItems refills this same list object
     * rather than replacing it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> dayData = new ArrayList<>();
    private int offset = 0;
    private String timeZone;
    private String addressName;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);

        // Raises a shared static counter on every call to onCreateView.
        CardIds.screenOpenCount++;

        setupViews();

        return rootView;
    }

    private void refreshItems() {
        items.clear();
        items.addAll(dayData);
    }

    private void setupViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is requested before the arguments are read, so it is shown even when the day
        // list is empty.
        setupBanner();

        Bundle bundle = getArguments();
        // The cast expects KEY_DAY to hold an ArrayList of DataDay; getInt returns 0 for
        // KEY_OFFSET when that key is absent.
        dayData = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timeZone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);

        refreshItems();

        // The day list goes in the adapter's second list argument with null in the first, the
        // reverse of HourlyListFragment. The daily card id and the unit and time-format values
        // read at this moment go in too.
        adapter = new HourlyAdapter2(getActivity(), null, items, timeZone, offset, CardIds.dailyCardId,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);

        // With no days the list is hidden and the main activity shows the bg_search_location
        // drawable as its background instead.
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundImage(R.drawable.bg_search_location);
        } else
            listView.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    public void setupBanner() {
        AdHelper.showBannerAd(bannerLayout, CardIds.listBannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The settings change is applied by building a new adapter that reads isFahrenheit,
        // isKmDistance and is12HourFormat again, then attaching it in place of the old one.
        adapter = new HourlyAdapter2(getActivity(), null, items, timeZone, offset, CardIds.dailyCardId,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapter = new HourlyAdapter2(getActivity(), null, items, timeZone, offset, CardIds.dailyCardId,
                isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
