/*
 * Reports a touch on a card, passing its view and list position.
 */
package com.solterio.weather.forecast.weather.weather;

import android.view.View;

public interface OnItemTouchListener {
    void onCardTouch(View view, int position);
}
