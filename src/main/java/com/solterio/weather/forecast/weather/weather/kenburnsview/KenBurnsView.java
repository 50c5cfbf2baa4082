package com.solterio.weather.forecast.weather.weather.kenburnsview;

public class KenBurnsView extends android.widget.ImageView {
}
