package com.solterio.weather.forecast.weather.base;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
