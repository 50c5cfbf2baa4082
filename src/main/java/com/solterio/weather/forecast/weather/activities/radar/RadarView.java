/*
 * Lists what RadarPresenter may call on its screen: the unit panel, the address header, the radar
 * page and arrow visibility. It also receives radar type selections and drawer navigation.
 */
package com.solterio.weather.forecast.weather.activities.radar;

import com.solterio.weather.forecast.weather.base.MvpView;
import com.solterio.weather.forecast.weather.fragments.NavigationDrawerFragment;
import com.solterio.weather.forecast.weather.models.AppSettings;
import com.solterio.weather.forecast.weather.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, NavigationDrawerFragment.NavigationListener {
    void showSettings(AppSettings settings);

    void showAddress(Address address);

    void loadRadarPage(String radarPageUrl);

    void setArrowsVisible(boolean isVisible);
}
