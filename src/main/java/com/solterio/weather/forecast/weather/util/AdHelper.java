/*
 * Creates a banner that starts loading at once and attaches it to a container later. The view is
 * GONE when created, and nothing in this class makes it visible.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setVisibility(View.GONE);
        // The listener's callbacks (a failed or a loaded ad) are where callers size their layout.
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void showBannerAd(ViewGroup container, View adView) {
        // addView throws for a view that already has a parent, so a second call for the same
        // banner does nothing.
        if (container == null || adView == null || adView.getParent() != null) return;
        container.addView(adView);
    }
}
