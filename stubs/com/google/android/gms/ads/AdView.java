package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for the ad SDK's banner: an empty view that never loads an ad. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
