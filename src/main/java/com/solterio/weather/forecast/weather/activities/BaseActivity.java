/*
 * Keeps one static reference to the app activity created or resumed most recently, which any code
 * can read through getCurrentActivity.
 */
package com.solterio.weather.forecast.weather.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Remembers the activity last created or resumed; the weather fragments take it as their context.
 */
public class BaseActivity extends AppCompatActivity {

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which may already restore fragments that ask for it.
        currentActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so coming back to an activity further down the stack makes it
        // current again.
        currentActivity = this;
    }
}
