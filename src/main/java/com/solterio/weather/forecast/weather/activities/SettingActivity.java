package com.solterio.weather.forecast.weather.activities;

public class SettingActivity extends android.support.v7.app.AppCompatActivity {
}
