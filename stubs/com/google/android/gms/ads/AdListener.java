package com.google.android.gms.ads;

/** Stand-in for the ad SDK's listener: ads are not rebuilt here, so no ad ever loads. */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
