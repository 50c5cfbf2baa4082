/*
 * Shows the shared banner ad view once an ad loads and hides it with GONE, so it takes no layout
 * space, when loading fails; the base callbacks run first.
 */
package com.solterio.weather.forecast.weather.adapter;

import android.view.View;

import com.solterio.weather.forecast.weather.weather.CardIds;
import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        CardIds.bannerAdView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        CardIds.bannerAdView.setVisibility(View.VISIBLE);
    }
}
