/*
 * Builds the side menu. Navigation rows report a ScreenType to a NavigationListener, and toggles
 * control temperature unit, distance unit, time format, lock screen, daily alarms and an ongoing
 * notification. setupViews sets each toggle from preferences or a stored Settings object before
 * any listener is attached, so that first state fires nothing. onResume then syncs three toggles
 * again under syncingToggles. Toggle changes save preferences, notify the shared listener groups
 * in CardIds, start or stop ServiceLockScreen, and schedule or cancel AlarmManager alarms that
 * start NotificationService or AlarmService. A broadcast receiver keeps the lock screen and alarm
 * toggles in step with preferences.
 */
package com.solterio.weather.forecast.weather.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solterio.weather.forecast.weather.MainActivity;
import com.solterio.weather.forecast.weather.util.Constants.ScreenType;
import com.solterio.weather.forecast.weather.util.NotificationPermissionChecker;
import com.solterio.weather.forecast.weather.util.PermissionHelper;
import com.solterio.weather.forecast.weather.util.ShareUtils;
import com.solterio.weather.forecast.weather.util.WeatherUtils;
import com.solterio.weather.forecast.weather.database.PreferenceHelper;
import com.solterio.weather.forecast.weather.models.Settings;
import com.solterio.weather.forecast.weather.service.AlarmService;
import com.solterio.weather.forecast.weather.service.NotificationService;
import com.solterio.weather.forecast.weather.service.ServiceLockScreen;
import com.solterio.weather.forecast.weather.weather.CardIds;
import com.bgrealtimeforecast.weather.R;
import com.google.gson.reflect.TypeToken;
import com.utility.UtilsLib;

import java.util.Calendar;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener{

    // The drawer holding this fragment, set by MainActivity; the home screens lock it.
    public static DrawerLayout drawerLayout;
    private View rootView;
    /**
     * May stay null; notifyNavigation then does nothing.
     */
    private NavigationListener listener;
    /**
     * Created in onCreate, which runs before onCreateView, because setupViews already asks it
     * whether notifications are enabled.
     */
    private NotificationPermissionChecker notificationChecker;
    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton tgNotifiOngoing;
    // Set when the lock screen toggle is changed from code, so its listener skips that change
    private boolean ignoreLockScreenChange = false;
    // Set while onResume syncs the toggles with the stored preferences, so no listener takes that
    // sync for a user action
    private boolean syncingToggles = false;

    /**
     * Reads both toggles fresh from preferences when the unlock broadcast arrives. When the lock
     * screen toggle changes, the flag is set first so that its listener does not treat this
     * refresh as a user action and start or stop the service again.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sync toggles with the stored preferences. setChecked to the same state calls no
            // listener, which would leave the flag set to swallow the user's next tap.
            boolean lockScreen = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockScreenToggle.isChecked() != lockScreen) {
                ignoreLockScreenChange = true;
                lockScreenToggle.setChecked(lockScreen);
            }
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION",
                    context)));
        }
    };

    /**
     * The arguments bundle is empty; nothing in this fragment reads it.
     */
    public static NavigationDrawerFragment newInstance(){
        Bundle bundle  = new Bundle();

        NavigationDrawerFragment navigationDrawerFragment = new NavigationDrawerFragment();
        navigationDrawerFragment.setArguments(bundle);

        return navigationDrawerFragment;

    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before setupViews runs, since the alarm and ongoing toggles are set from it
        // there.
        notificationChecker = new NotificationPermissionChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setupViews();
        //register event lock screen called of receiver
        try {
            // Listens for the unlock action; any failure is swallowed. onDestroy likewise swallows
            // the error when it unregisters a receiver that was never registered.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.bgrealtimeforecast.weather.unlock"));
        } catch (Exception ignored) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are already attached by now. The flag keeps a state change here from
        // saving prefs, scheduling alarms or opening the lock screen dialog as a user's tap would.
        syncingToggles = true;
        // onResume runs after onCreateView, so these three toggles end up showing what is read
        // here, not what setupViews set.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity
                ())));
        tgNotifiOngoing.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Cleared straight after the three setChecked calls, because listeners run synchronously
        // inside setChecked.
        syncingToggles = false;
    }

    public void setupViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // If the package lookup fails, the version view keeps whatever text the layout gives
            // it.
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception ignored) {

        }

        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);

        final ToggleButton tgTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        final ToggleButton tgDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        final ToggleButton tgTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        tgNotifiOngoing = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llRadar.setOnClickListener(this);
        // The radar row is hidden but still wired, so onClick keeps a case for it.
        llRadar.setVisibility(View.GONE);

        // Falls back to a default Settings object when no stored settings exist, so the branch
        // below never reads from null.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>(){}.getType(),
                getActivity());
        if (settings == null) settings = new Settings();
        // Boolean.parseBoolean returns true only for the text "true", in any case, so a missing or
        // other value turns remember mode off. When it is off, the three unit toggles below
        // neither save nor notify.
        final boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER",
                getActivity()));
        // When notifications are disabled, the alarm toggle cannot be tapped. The ongoing toggle's
        // state set here is replaced by the branch just below in both cases.
        if (notificationChecker.isNotificationEnabled()) {
            alarmToggle.setClickable(true);
            tgNotifiOngoing.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            tgNotifiOngoing.setChecked(false);
        }

        // All setChecked calls in both branches happen before the listeners are attached below, so
        // none of them saves prefs or schedules anything.
        if (isRemember) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",
                    getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",
                    getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            alarmToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            tgNotifiOngoing.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING",
                    getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            tgDistance.setChecked(settings.isDistanceKm);
            alarmToggle.setChecked(settings.isDailyNotification);
            tgNotifiOngoing.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Outside remember mode a temperature tap changes only the toggle: nothing is
                // stored and no listener group is told.
                if (!isRemember) return;

                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                } else
                    PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());

                // With the ongoing notification on, its alarm and notification 1122 are cancelled
                // and then scheduled again, which also starts NotificationService at once.
                if (tgNotifiOngoing.isChecked()) {
                    cancelNotification();
                    scheduleNotification();
                }

                // Tells every registered temperature listener, such as the list fragments'
                // onTemperatureUnitChanged, after the preference is saved.
                CardIds.temperatureUnitListeners.notifyChanged();
            }

        });

        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Same remember gate as the temperature toggle; only the km preference and the
                // distance listeners are affected.
                if (!isRemember) return;
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                } else
                    PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());

                CardIds.distanceUnitListeners.notifyChanged();
            }
        });

        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!isRemember) return;
                if (isChecked) {
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                } else
                    PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                // Notifies listeners, refreshes app widgets and, if the ongoing notification is
                // on, schedules it again. There is no cancel first; the new FLAG_CANCEL_CURRENT
                // PendingIntent replaces the earlier alarm for the same service.
                CardIds.timeFormatListeners.notifyChanged();

                updateAppWidgets();

                if (tgNotifiOngoing.isChecked()) {
                    scheduleNotification();
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both skip reasons clear ignoreLockScreenChange. A sync in onResume therefore
                // also drops any pending one-time skip.
                if (ignoreLockScreenChange || syncingToggles) {
                    ignoreLockScreenChange = false;
                    return;
                }
                if (isChecked) {
                    // The preference is saved and the service started only when overlay drawing is
                    // already allowed. Otherwise the permission is requested and onActivityResult
                    // finishes the job.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        startLockScreen();
                    } else {
                        WeatherUtils.requestOverlayPermission(getActivity());
                    }
                } else {
                    // Unchecking does not stop anything at once; the dialog decides, and its Keep
                    // choice checks the toggle again.
                    confirmStopLockScreen();
                }
            }
        });

        alarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The alarm and ongoing listeners have no remember gate; they skip only during the
                // onResume sync.
                if (syncingToggles) return;
                // With notifications disabled, the toggle has already moved when the toast
                // appears, but no alarm or preference changes.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        //set alarm to send notification
                        scheduleDailyAlarms();

                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        tgNotifiOngoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (syncingToggles) return;
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        // Scheduling also starts NotificationService straight away; the boolean
                        // preference is written afterwards.
                        scheduleNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotification();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void updateAppWidgets() {
        WeatherUtils.updateWidgets(getActivity());
    }

    private void startLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);

        // Runs after the service start, so the lock screen starts whether or not phone state
        // permission is later granted.
        if (!PermissionHelper.getInstance().hasReadPhoneStatePermission(getActivity()))
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
    }

    private void confirmStopLockScreen() {
        // The dialog cannot be dismissed without a choice, so one of the two callbacks always runs
        // and the toggle never stays off while the service keeps running.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
                        // Turn off stops ServiceLockScreen and stores false; the toggle stays
                        // unchecked as the user left it.
                        getActivity().stopService(service);

                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The toggle is unchecked at this point, so setChecked(true) does fire the
                        // listener, which sees the flag, clears it and returns without starting
                        // the service again.
                        ignoreLockScreenChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build().show();
    }

    /**
     * Repeats every 30 minutes (AlarmManager.INTERVAL_HALF_HOUR). The first trigger is the current
     * time. The service is also started directly, so the first update does not wait for the alarm.
     */
    private void scheduleNotification() {
        Intent myIntent = new Intent(getActivity(), NotificationService.class);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        long intendedTime = calendar.getTimeInMillis();

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, intendedTime, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

        Intent serviceIntent = new Intent(getActivity(), NotificationService.class);
        getActivity().startService(serviceIntent);
    }

    private void cancelNotification() {
        Intent myIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =
                PendingIntent.getService(getActivity(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        // Also removes notification id 1122 as well as the repeating alarm.
        NotificationManagerCompat.from(getActivity()).cancel(1122);
    }

    private void scheduleDailyAlarms() {
        // Clears any of the three earlier alarms first, so toggling on twice does not leave
        // duplicates.
        cancelDailyAlarms();

        // Each time slot has its own request code, 111, 112 and 113, so the three PendingIntents
        // for the same AlarmService intent stay apart; cancelDailyAlarms rebuilds them with these
        // same codes.
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * Sets the given hour today, or tomorrow when it has already passed (AlarmManager would run a
     * past trigger at once), keeping the current milliseconds. Example: called at 14:30 with hour 6,
     * it fires at 06:00 the next day and every day after (86,400,000 ms apart).
     */
    private void scheduleAlarm(int alarmId, int hour, int minute, int second) {
        Intent myIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // The request code alarmId makes each PendingIntent distinct even though the intents are
        // equal.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), alarmId, myIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        long millis = calendar.getTimeInMillis();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelDailyAlarms() {
        Intent myIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Each code is rebuilt and cancelled one by one. A new request code added in
        // scheduleDailyAlarms needs a matching pair of lines here.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 111, myIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 112, myIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        pendingIntent = PendingIntent.getService(getActivity(), 113, myIntent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    private void notifyNavigation(ScreenType type) {
        // A null listener simply drops the selection.
        if (listener != null)
            listener.onNavigationSelected(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the overlay permission result is handled; permission is checked again rather than
        // trusting resultCode.
        if (requestCode == MainActivity.REQUEST_OVERLAY_PERMISSION) {
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));

                // The toggle is still checked from the user's tap, so unchecking it fires the
                // listener, which consumes the flag instead of opening the stop dialog.
                ignoreLockScreenChange = true;
                lockScreenToggle.setChecked(false);
            } else {
                // Mirrors the granted path in the lock screen listener: save true, then start the
                // service.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pairs with the registration in onCreateView; super.onDestroy runs only after
            // unregistering.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                notifyNavigation(ScreenType.HOME);
                break;

            case R.id.llLocation:
                notifyNavigation(ScreenType.MANAGER_LOCATION);
                break;

            case R.id.llMoreApp:
                // For rows that open an external page, the listener gets null instead of a screen
                // type, then the page is opened.
                notifyNavigation(null);
                ShareUtils.openDeveloperPage(getActivity());
                break;

            case R.id.llRate:
                notifyNavigation(null);
                ShareUtils.rateApp(getActivity());
                break;

            case R.id.llShare:
                notifyNavigation(null);
                ShareUtils.shareApp(getActivity());
                break;

            case R.id.llRemoveAds:
                notifyNavigation(null);
                ShareUtils.rateProApp(getActivity());
                break;

            case R.id.llWeatherRadar:
                notifyNavigation(ScreenType.WEATHER_FORECAST);
                break;

            default:
                break;
        }


    }

    /**
     * Implemented by the host to react to drawer selections; the ScreenType argument is null for
     * share, rate, more apps and remove ads.
     */
    public interface NavigationListener{
        void onNavigationSelected(ScreenType screenType);
    }

}
