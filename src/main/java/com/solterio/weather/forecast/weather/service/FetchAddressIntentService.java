/*
 * Reads a ResultReceiver and a Location from the intent and reverse-geocodes the location to at
 * most one address. It answers the receiver once, with a message under RESULT_DATA_KEY. Each
 * failure picks its own string resource, so the message can be shown as is. Only a found address
 * sets code 0.
 */
package com.solterio.weather.forecast.weather.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.bgrealtimeforecast.weather.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns the location LocationService sends into an address line with the platform Geocoder and
 * answers its ResultReceiver: result code 0 with the line, or 1 with the reason.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra("com.bgrealtimeforecast.weather.RECEIVER");
        Location location = intent.getParcelableExtra("com.bgrealtimeforecast.weather.LOCATION_DATA_EXTRA");
        // With no receiver there is nowhere to send the answer, so the work is skipped.
        if (receiver == null) return;
        int resultCode = 1;
        String message;
        if (location == null) {
            message = getString(R.string.places_no_location);
        } else {
            try {
                // getFromLocation blocks until the lookup finishes; onHandleIntent runs on the
                // IntentService's worker thread, so the main thread is not held.
                List<android.location.Address> addresses = new Geocoder(this, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses == null || addresses.isEmpty()) {
                    message = getString(R.string.places_no_address_found);
                } else {
                    android.location.Address address = addresses.get(0);
                    ArrayList<String> lines = new ArrayList<>();
                    // getMaxAddressLineIndex is the last index, so <= includes it. It is -1 when
                    // the address has no lines, which gives an empty message with code 0.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        lines.add(address.getAddressLine(i));
                    }
                    message = TextUtils.join(", ", lines);
                    resultCode = 0;
                }
            } catch (IOException e) {
                message = getString(R.string.places_geocoder_unavailable);
            } catch (IllegalArgumentException e) {
                message = getString(R.string.places_invalid_location);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.bgrealtimeforecast.weather.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }
}
