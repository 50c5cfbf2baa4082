package com.solterio.weather.forecast.weather;

public class MainActivity extends android.support.v7.app.AppCompatActivity {
}
