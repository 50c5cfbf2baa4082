package com.solterio.weather.forecast.weather.activities;

public class MyLocationActivity extends android.support.v7.app.AppCompatActivity {
}
