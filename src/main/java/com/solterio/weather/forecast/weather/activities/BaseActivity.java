package com.solterio.weather.forecast.weather.activities;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
