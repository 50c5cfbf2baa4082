/*
 * Builds and starts implicit intents: a share sheet carrying this app's store link, and VIEW
 * intents for this app's store page, its .pro listing and the developer page. All are started
 * through the given context.
 */
package com.solterio.weather.forecast.weather.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bgrealtimeforecast.weather.R;

/**
 * Share and store-page intents. NEW_TASK lets services (the lock screen) start them too.
 */
public class ShareUtils {
    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String STORE_DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=Solterio";

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The link uses the runtime package name, so it always matches the installed package.
        intent.putExtra(Intent.EXTRA_TEXT, STORE_APP_URL + context.getPackageName());
        // The NEW_TASK flag goes on the chooser because the chooser is the intent actually
        // started.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.txt_share_app));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void rateApp(Context context) {
        openUrl(context, STORE_APP_URL + context.getPackageName());
    }

    public static void rateProApp(Context context) {
        // Appends .pro to this app's package name to reach the companion listing.
        openUrl(context, STORE_APP_URL + context.getPackageName() + ".pro");
    }

    public static void openDeveloperPage(Context context) {
        openUrl(context, STORE_DEVELOPER_URL);
    }

    private static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when nothing can handle the URL; nothing
        // here catches it.
        context.startActivity(intent);
    }
}
