// Stand-in for the ad SDK's listener: ads are not rebuilt here, so no ad ever loads.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
