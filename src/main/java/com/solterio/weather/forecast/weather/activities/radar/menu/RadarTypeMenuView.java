/*
 * Builds the drop-down menu of radar types as a two-column grid and keeps the chosen type in
 * preferences. On construction it inflates the layout, loads the types and the saved choice, and
 * only then creates the adapter. That order matters because the adapter is built from the already
 * filled list and selection. The view is the adapter's selection listener: it accepts a choice
 * only while a network connection exists, then passes it on to the outer RadarTypeListener.
 */
package com.solterio.weather.forecast.weather.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.solterio.weather.forecast.weather.activities.radar.RadarTypeListener;
import com.solterio.weather.forecast.weather.activities.radar.adapter.RadarTypeAdapter;
import com.solterio.weather.forecast.weather.base.BaseLayout;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.radar.RadarType;
import com.solterio.weather.forecast.weather.util.radar.RadarTypeProvider;
import com.bgrealtimeforecast.weather.R;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeMenuView extends BaseLayout implements RadarTypeSelectListener {

    private View rootView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter typeAdapter;
    private List<RadarType> radarTypes = new ArrayList<>();
    private String selectedType = "";
    private RadarTypeListener listener;
    private Context context;

    public RadarTypeMenuView(Context context, RadarTypeListener typeListener) {
        super(context);
        this.listener = typeListener;
        this.context = context;
        inflateView();
    }

    public void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        initView();
    }

    /**
     * When no type has been saved, the first provided type becomes the selection and is written
     * back to preferences. In that case the provider must return at least one type, or get(0)
     * throws.
     */
    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {

        typeAdapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(typeAdapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Without a network, the tap is rejected with a toast, and the stored type, the highlight
        // and the outer listener all stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        // The order is: store the type, repaint the grid highlight, then notify the outer
        // listener.
        selectedType = radarType.type;
        PreferenceHelper.setRadarType(context, selectedType);
        typeAdapter.setSelectedType(selectedType);
        listener.onRadarTypeSelected(radarType);
    }
}
