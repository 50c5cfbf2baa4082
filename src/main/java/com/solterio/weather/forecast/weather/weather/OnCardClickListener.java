/*
 * Reports a click on a day item by view and position, flagging its more button.
 */
package com.solterio.weather.forecast.weather.weather;

import android.view.View;

public interface OnCardClickListener {
    void onDayItemClick(View view, int position, boolean isClickMoreButton);
}
