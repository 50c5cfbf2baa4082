/*
 * Shows a list of hourly forecast entries for one place, taken from the fragment's arguments
 * together with an offset, a time zone name and an address name. onCreateView inflates the layout
 * and calls setupViews. setupViews binds the toolbar as the action bar, shows a banner ad, copies
 * the hours into items, sets the address and the hourly title, and attaches an HourlyAdapter2 over
 * items. Temperature unit, distance unit and time format changes each rebuild the adapter, because
 * those settings reach it only through its constructor.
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
import com.solterio.weather.forecast.weather.models.weather.DataHour;
import com.solterio.weather.forecast.weather.util.AdHelper;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.bgrealtimeforecast.weather.R;

import java.util.ArrayList;

public class HourlyListFragment extends BaseWeatherFragment {

    private View rootView;
    private Toolbar toolbar;

    private ListView listView;

    private TextView addressView;
    private TextView timeView;
    private LinearLayout bannerLayout;

    private HourlyAdapter2 adapter;

    /**
     * The list passed to each adapter; refreshItems fills this same object in place.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private int offset = 0;
    private String timeZone;
    private String addressName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);

        CardIds.screenOpenCount++;

        setupViews();

        return rootView;
    }

    private void refreshItems() {
        // When the arguments carry no KEY_HOURLY list, items keeps its earlier contents, which is
        // empty on first creation, and the screen then takes the empty path at the end of
        // setupViews.
        if (hourlyData != null) {
            items.clear();
            items.addAll(hourlyData);
        }
    }

    private void setupViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupBanner();

        Bundle bundle = getArguments();
        // The cast expects KEY_HOURLY to hold an ArrayList of DataHour.
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");

        refreshItems();

        timeZone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        // The header text comes from the title_hourly_weather string resource rather than from the
        // arguments.
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        // The hour list goes in the first list argument with null in the second, the reverse of
        // DailyListFragment. The hourly card id and the current unit and time-format settings go
        // in too.
        adapter = new HourlyAdapter2(getActivity(), items, null,
                timeZone, offset, CardIds.hourlyCardId,
                isFahrenheit(), isKmDistance(), is12HourFormat());

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        // An empty list is hidden and the main activity falls back to the bg_search_location
        // background; this check runs after the adapter is attached.
        if (items.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setBackgroundImage(R.drawable.bg_search_location);
        } else
            listView.setVisibility(View.VISIBLE);
    }

    public void setupBanner() {
        AdHelper.showBannerAd(bannerLayout, CardIds.listBannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is built so that isFahrenheit is read again; the old one keeps the values
        // it was created with.
        adapter = new HourlyAdapter2(getActivity(), items, null,
                timeZone, offset, CardIds.hourlyCardId, isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapter = new HourlyAdapter2(getActivity(), items, null,
                timeZone, offset, CardIds.hourlyCardId, isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only this list reacts to time format changes. It rebuilds the adapter so that is12HourFormat
     * is read again.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();

        adapter = new HourlyAdapter2(getActivity(), items, null,
                timeZone, offset, CardIds.hourlyCardId, isFahrenheit(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
