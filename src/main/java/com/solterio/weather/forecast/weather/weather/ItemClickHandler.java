/*
 * Reports a click on an item view, flagging a click on its more button.
 */
package com.solterio.weather.forecast.weather.weather;

import android.view.View;

public interface ItemClickHandler {
    void onItemClick(View view, boolean isClickMoreButton);
}
