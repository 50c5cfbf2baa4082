/*
 * Renders radar types as tappable rows, each with a title and an icon. The row whose type string
 * matches the current selection is drawn in an active style. The owner supplies the list, a
 * selection listener and the initial selected type. Taps go to the listener, and the owner pushes
 * the new selection back through setSelectedType so every row repaints. The adapter keeps the list
 * reference it was given, so later changes to that list appear on the next rebind.
 */
package com.solterio.weather.forecast.weather.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solterio.weather.forecast.weather.activities.radar.menu.RadarTypeSelectListener;
import com.solterio.weather.forecast.weather.models.radar.RadarType;
import com.bgrealtimeforecast.weather.R;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeSelectListener listener;
    /**
     * Type string of the highlighted row. It is compared case-insensitively with each
     * RadarType.type, so "Rain" and "rain" pick the same row.
     */
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes,
                            RadarTypeSelectListener menuListener, String type) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = menuListener;
        this.selectedType = type;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // A full refresh is used because both the old and the new selected rows must change style,
        // and their positions are not tracked.
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleView.setText(radarType.title);

        // Active rows get the active icon, the active background and black text; all other rows
        // get the normal icon, background and white text. Both branches set all three, so a
        // recycled row never keeps the other row's style.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.rowView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.rowView.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is not applied here; the listener decides whether to accept it and
                // calls setSelectedType if it does.
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ImageView iconView;

        ViewGroup rowView;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            rowView = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
