// Stand-in for the ad SDK's banner: an empty view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // No ad is ever served, so every load ends as a failed one ends when the SDK has no ad (code 3).
    public void loadAd(AdRequest adRequest) {
        // Calls the listener at once inside loadAd, while the SDK reports a load result later.
        if (adListener != null) adListener.onAdFailedToLoad(3);
    }
}
