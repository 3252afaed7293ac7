/*
 * Builds the reminder settings screen: the active hours, the interval, sound, vibration, further
 * reminders, the permanent notification, and shortcuts to device settings that affect whether
 * reminders get delivered. onCreateView() binds every view from the layout and fills it from
 * AppPrefs, then updateViews() syncs the switches, the enabled state and which reliability rows
 * are visible; that sync runs again on each resume and on a REMINDER_STATE_CHANGED event. The
 * inner listener classes save each change to preferences, reschedule the next reminder when timing
 * changes, and open dialogs or system settings screens. Between onStart() and onStop() the
 * fragment observes the shared EventBus. It also compares a sound and vibration fingerprint taken
 * at each end of that span to decide whether to raise the "channel_changed" flag.
 */
package app.backup.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AdManager;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.HuaweiSettingsHelper;
import app.common.EventUtils;
import app.data.local.UserDataViewModel;
import app.dialog.HuaweiProtectedAppsDialog;
import app.dialog.NotificationSoundDialog;
import app.dialog.OppoNotificationDialog;
import app.dialog.ReminderIntervalDialog;
import app.events.AchievementStatus;
import app.events.KeyValue;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements java.util.Observer so the shared EventBus can deliver KeyValue events to update();
 * the registration exists only between onStart() and onStop().
 */
public class ReminderFragment extends Fragment implements Observer {



    public String lastSettingsState = ""; //sound, sound type and vibration state recorded in onStart(), compared in onStop()

    /**
     * Preference wrapper assigned in onCreateView(); every listener, updateViews() and update()
     * read or write through it, so it must be set before any of them run.
     */
    public AppPrefs settings;
    /**
     * Scoped to this fragment by ViewModelProvider(this); the time pickers take the current
     * AchievementStatus from it, change one field and hand the record back.
     */
    public UserDataViewModel viewModel;
    public AdManager adHelper;

    //views regarding the time of the day the reminders will be active
    public TextView timeTitle;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView timeHyphen;

    //views regarding the reminder interval
    public TextView intervalTitle;
    public TextView intervalText1;
    public TextView intervalMinutesText;
    public TextView intervalText2;

    //views regarding further reminders setting
    public TextView furtherReminderTitle;
    public TextView furtherReminderText;
    public SwitchCompat furtherReminderSwitch;

    //views regarding the toggling/type of sound
    public TextView soundTitle;
    public TextView soundText;
    public SwitchCompat soundSwitch;
    public TextView soundTypeText;
    public TextView soundTypeName;

    //views regarding vibration and permanent notification
    public TextView vibrationText;
    public SwitchCompat vibrationSwitch;
    public SwitchCompat permanentNotificationSwitch;

    //views regarding Reliable reminders
    public TextView reliabilityTitle;
    public TextView helpCenterText;
    public TextView helpCenterButton;
    public RelativeLayout batteryLayout;
    public TextView batteryText;
    public TextView batteryButton;
    public RelativeLayout huaweiLayout;
    public TextView huaweiText;
    public TextView huaweiButton;
    public RelativeLayout oppoNotificationLayout;
    public TextView oppoNotificationText;
    public TextView oppoNotificationButton;
    public RelativeLayout oppoAutorunLayout;
    public TextView oppoAutorunText;
    public TextView oppoAutorunButton;

    /**
     * Assigned in onStart() and kept so onStop() removes the same registration from the same
     * instance.
     */
    public EventBus eventBus;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!settings.isProUnlockPurchased()) {
            //the ad containers are only looked up here, nothing is loaded into them
            ViewGroup adContainer = getView().findViewById(R.id.ad_container);
            ViewGroup adBigContainer = getView().findViewById(R.id.ad_big_container);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        adHelper = new AdManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reminder, container, false);

        // Taken from the inflated view's context, so it is available before the listeners and
        // updateViews() below use it.
        settings = AppPrefs.getInstance(v.getContext());
        viewModel = new ViewModelProvider(this).get(UserDataViewModel.class);


        //map the views

        //views regarding the time of the day the reminders will be active
        timeTitle = v.findViewById(R.id.fragment_reminder_time_title);
        timeHyphen = v.findViewById(R.id.fragment_reminder_time_hyphen);

        //views regarding the reminder interval
        intervalTitle = v.findViewById(R.id.fragment_reminder_interval_title);
        intervalText1 = v.findViewById(R.id.fragment_reminder_interval_text1);
        intervalText2 = v.findViewById(R.id.fragment_reminder_interval_text2);
        intervalMinutesText = v.findViewById(R.id.fragment_reminder_interval_minutes_text);

        //set the initial Reminder Interval value
        String intervalString = String.format(Locale.getDefault(), "%d", settings.preferences.getInt("reminder_interval", 90));
        intervalMinutesText.setText(intervalString);
        AppUtils.setTooltipText(intervalMinutesText, getString(R.string.tooltip_reminder_interval));
        //set the intervalMinutesText onClickListener triggered on click
        intervalMinutesText.setOnClickListener(new IntervalClickListener());

        //views regarding further reminders setting
        furtherReminderTitle = v.findViewById(R.id.further_reminder_title);
        furtherReminderText = v.findViewById(R.id.further_reminder_text);
        furtherReminderSwitch = v.findViewById(R.id.further_reminder_switch);

        //views regarding the toggling/type of sound and vibration and permanent notification
        soundTitle = v.findViewById(R.id.fragment_reminder_sound_title);
        soundText = v.findViewById(R.id.sound_text);
        soundSwitch = v.findViewById(R.id.sound_switch);
        soundTypeText = v.findViewById(R.id.sound_type_text);
        soundTypeName = v.findViewById(R.id.sound_type_name);
        // The stored index is turned into a display name by AppUtils; the same lookup runs again
        // in update() when the sound changes.
        int soundIndex = settings.getSoundIndex();
        soundTypeName.setText(AppUtils.getSoundName(getContext(), soundIndex));
        AppUtils.setTooltipText(soundTypeName, getString(R.string.tooltip_reminder_sound_type));
        soundTypeName.setOnClickListener(new SoundTypeClickListener());

        vibrationText = v.findViewById(R.id.vibration_text);
        vibrationSwitch = v.findViewById(R.id.vibration_switch);
        permanentNotificationSwitch = v.findViewById(R.id.permanent_notification_switch);


        //views regarding Reliable reminders
        reliabilityTitle = v.findViewById(R.id.reminder_reliability_title);
        helpCenterText = v.findViewById(R.id.reminder_help_center_textview);
        helpCenterButton = v.findViewById(R.id.reminder_help_center_button);
        AppUtils.setTooltipText(helpCenterButton, getString(R.string.tooltip_reminder_open_help_center));
        helpCenterButton.setOnClickListener(new HelpCenterClickListener());

        batteryLayout = v.findViewById(R.id.reminder_battery_optimization_relative_layout);
        batteryText = v.findViewById(R.id.reminder_battery_optimization_textview);
        batteryButton = v.findViewById(R.id.reminder_battery_optimization_button);
        AppUtils.setTooltipText(batteryButton, getString(R.string.tooltip_reminder_battery_optimization));
        batteryButton.setOnClickListener(new BatteryOptimizationClickListener());

        huaweiLayout = v.findViewById(R.id.reminder_huawei_protected_apps_relative_layout);
        huaweiText = v.findViewById(R.id.reminder_huawei_protected_apps_textview);
        huaweiButton = v.findViewById(R.id.reminder_huawei_protected_apps_button);
        huaweiButton.setOnClickListener(new HuaweiProtectedAppsClickListener());

        oppoNotificationLayout = v.findViewById(R.id.reminder_oppo_notification_settings_relative_layout);
        oppoNotificationText = v.findViewById(R.id.reminder_oppo_notification_settings_textview);
        oppoNotificationButton = v.findViewById(R.id.reminder_oppo_notification_settings_button);
        AppUtils.setTooltipText(oppoNotificationButton, getString(R.string.tooltip_reminder_oppo_notification_settings));
        oppoNotificationButton.setOnClickListener(new OppoNotificationClickListener());

        oppoAutorunLayout = v.findViewById(R.id.reminder_oppo_autorun_apps_relative_layout);
        oppoAutorunText = v.findViewById(R.id.reminder_oppo_autorun_apps_textview);
        oppoAutorunButton = v.findViewById(R.id.reminder_oppo_autorun_apps_button);
        AppUtils.setTooltipText(oppoAutorunButton, getString(R.string.tooltip_reminder_oppo_autorun_apps));
        oppoAutorunButton.setOnClickListener(new OppoAutorunClickListener());

        //views for "reminder start & end time" (initializing and onClickListeners)
        startTimeView = v.findViewById(R.id.fragment_reminder_start_time);
        // The stored start time is a Calendar, formatted by AppUtils for display; the end time
        // below is handled the same way.
        startTimeView.setText(AppUtils.formatTime(v.getContext(),
                settings.getReminderStartTime()));
        AppUtils.setTooltipText(startTimeView, getString(R.string.tooltip_reminder_start_time));
        startTimeView.setOnClickListener(new StartTimeClickListener());

        endTimeView = v.findViewById(R.id.fragment_reminder_end_time);
        endTimeView.setText(AppUtils.formatTime(v.getContext(),
                settings.getReminderEndTime()));
        AppUtils.setTooltipText(endTimeView, getString(R.string.tooltip_reminder_end_time));
        endTimeView.setOnClickListener(new EndTimeClickListener());

        // Must stay after every findViewById above, because setControlsEnabled() and updateViews()
        // dereference all of these fields; calling it earlier would throw a NullPointerException.
        updateViews();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
        // For pro users the ad container is collapsed to zero height and hidden, so it takes no
        // space. getView() is non-null here because onCreateView() always returns the inflated
        // view.
        if (settings.isProUnlockPurchased()) {
            getView().findViewById(R.id.ad_container).getLayoutParams().height = 0;
            getView().findViewById(R.id.ad_container).setVisibility(View.GONE);
        }

    }
    /**
     * Opens a time picker seeded with the stored end hour and minute. It uses a 12- or 24-hour
     * face to match the device's clock setting.
     */
    public class EndTimeClickListener implements View.OnClickListener {

        //button that allows user to set the minute and hour of the Reminder END time

        @Override
        public void onClick(View v) {

            TimePickerDialog timePickerDialog = TimePickerDialog
                    .newInstance(
                            (dialog, hourOfDay, minute, second) -> {
                                endTimeView.setText(AppUtils.formatTime(getContext(), hourOfDay, minute));
                                // The time is saved before scheduleNextReminder runs, so the stored
                                // value is already in place when the reminder is rescheduled.
                                settings.setReminderEndTime(hourOfDay, minute);
                                AppUtils.scheduleNextReminder(
                                        getContext());

                                // After rescheduling, the end time is read back from settings, not
                                // from the picker arguments, and written as zero-padded HH:mm. For
                                // example 22:05 becomes "22" + ":" + "05" = "22:05", and 7:30
                                // becomes "07:30".
                                AchievementStatus userData = viewModel.getUserData();

                                StringBuilder endTimeFormat;
                                endTimeFormat = new StringBuilder();
                                endTimeFormat.append(String.format(Locale.getDefault(), "%02d", settings.getReminderEndTime().get(Calendar.HOUR_OF_DAY)));
                                endTimeFormat.append(":");
                                endTimeFormat.append(String.format(Locale.getDefault(), "%02d", settings.getReminderEndTime().get(Calendar.MINUTE)));
                                // The record from getUserData() is changed in place, and
                                // updateUserData() is what hands the new sleep time to the view
                                // model.
                                userData.sleepTime = endTimeFormat.toString();
                                viewModel.updateUserData(userData);
                            },
                            settings.getReminderEndTime().get(Calendar.HOUR_OF_DAY),
                            settings.getReminderEndTime().get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(v.getContext())
                    );
            // The picker's dark theme follows the app's current theme so the dialog matches the
            // screen.
            timePickerDialog.setThemeDark(AppUtils.isDarkTheme(v.getContext()));
            // Shown through the hosting activity's fragment manager under a tag separate from the
            // start-time picker's.
            timePickerDialog.show(AppUtils.getActivity(v.getContext()).getSupportFragmentManager(), "TimePickerDialogEndTime");
        }
    }

    /**
     * Mirror of the end-time listener: the same picker setup, but it stores the reminder start
     * time and fills the wake-up time in the user record.
     */
    public class StartTimeClickListener implements View.OnClickListener {

        //button that allows user to set the minute and hour of the Reminder START time

        @Override
        public void onClick(View v) {

            TimePickerDialog timePickerDialog = TimePickerDialog
                    .newInstance(
                            (dialog, hourOfDay, minute, second) -> {
                                startTimeView.setText(AppUtils.formatTime(getContext(), hourOfDay, minute));
                                // The time is saved before scheduleNextReminder runs, so the stored
                                // value is already in place when the reminder is rescheduled.
                                settings.setReminderStartTime(hourOfDay, minute);
                                AppUtils.scheduleNextReminder(getContext());
                                AchievementStatus userData = viewModel.getUserData();

                                StringBuilder startTimeFormat;
                                startTimeFormat = new StringBuilder();
                                // Zero-padded like the end time, so 6:00 is stored as "06:00" in
                                // wakeUpTime.
                                startTimeFormat.append(String.format(Locale.getDefault(), "%02d", settings.getReminderStartTime().get(Calendar.HOUR_OF_DAY)));
                                startTimeFormat.append(":");
                                startTimeFormat.append(String.format(Locale.getDefault(), "%02d", settings.getReminderStartTime().get(Calendar.MINUTE)));
                                userData.wakeUpTime = startTimeFormat.toString();
                                viewModel.updateUserData(userData);
                            },
                            settings.getReminderStartTime().get(Calendar.HOUR_OF_DAY),
                            settings.getReminderStartTime().get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(v.getContext())
                    );
            timePickerDialog.setThemeDark(AppUtils.isDarkTheme(v.getContext()));
            timePickerDialog.show(AppUtils.getActivity(v.getContext()).getSupportFragmentManager(), "TimePickerDialogStartTime");
        }
    }

    public class IntervalClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When getActivity() returns null the tap is ignored and no dialog is shown.
            if (getActivity() != null) {
                new ReminderIntervalDialog().show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Opens the sound picker dialog; the chosen name reaches this screen only through the
     * NOTIFICATION_SOUND_CHANGED event in update().
     */
    public class SoundTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                new NotificationSoundDialog().show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    /**
     * Saves the sound flag and enables or disables the sound type row to match.
     */
    public class SoundSwitchListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) { //listener for checking and changing the notification sound boolean value
            EventUtils.putBoolean(settings.preferences, "notification_sound", isChecked);
            // This gives the same result as setControlsEnabled(), which enables the sound type row
            // only when reminders are on and sound is enabled. The sound switch itself is disabled
            // while reminders are off, so a user can fire this listener only when that first
            // condition holds.
            if (isChecked) {
                soundTypeName.setEnabled(true);
                soundTypeText.setEnabled(true);
            } else {
                soundTypeName.setEnabled(false);
                soundTypeText.setEnabled(false);
            }
        }
    }

    /**
     * Only saves the flag and reschedules nothing. onStop() still sees the change through its
     * fingerprint comparison and raises "channel_changed".
     */
    public class VibrationListener implements SwitchCompat.OnCheckedChangeListener {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //listener for checking and changing the notification vibration boolean value
            EventUtils.putBoolean(settings.preferences, "notification_vibration", isChecked);
        }
    }

    public class PermanentNotificationListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) { //listener for checking and changing the permanent notification boolean value
            // The flag is written before the notification is shown or cancelled.
            // setControlsEnabled() never touches this switch, so it stays usable while reminders
            // are off.
            EventUtils.putBoolean(settings.preferences, "permanent_notification", isChecked);
            if (isChecked)
                AppUtils.showQuickControlsNotification(getContext(),
                        true
                );
            else
                AppUtils.cancelPermanentNotification(getContext(), true);
        }
    }

    public class FurtherReminderListener implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) { //listener for checking and changing the further reminder boolean value
            // The new value is written before both calls below run, so rescheduling and the
            // quick-controls refresh happen after the preference already holds it.
            EventUtils.putBoolean(settings.preferences, "further_reminder", isChecked);

            AppUtils.scheduleNextReminder(getContext());
            //update the quick controls
            QuickControlsUpdateService.updateQuickControls(getContext());
        }
    }

    public class HelpCenterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Opens the help link from string resources with ACTION_VIEW. If no installed app
                // can handle it, a snackbar shows for 1500 ms instead of the activity throwing.
                Uri link = Uri.parse(getString(R.string.faq_link));
                Intent intent = new Intent(Intent.ACTION_VIEW, link);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Snackbar.make(v, getString(R.string.unable_to_open_browser), 1500).show();
            }
        }
    }

    public class BatteryOptimizationClickListener implements View.OnClickListener {

        /**
         * Suppresses the lint warning about sending the battery-exemption request intent directly.
         */
        @SuppressLint("BatteryLife")
        @Override
        public void onClick(View v) {
            // Below API 23 the tap does nothing; updateViews() hides this row on those versions
            // anyway.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = v.getContext().getPackageName();
                PowerManager pm = (PowerManager) v.getContext().getSystemService(Context.POWER_SERVICE);
                assert pm != null;
                // If the app is already exempt the tap does nothing; the row itself is hidden on
                // the next updateViews(), for example on resume.
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package: URI tells the system request screen which app is asking for the
                    // exemption.
                    intent.setData(Uri.parse("package:" + packageName));
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Snackbar.make(v, getString(R.string.unable_to_access_settings),
                                1500).show();
                    }
                }
            }
        }
    }

    public class HuaweiProtectedAppsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //open Huawei protected apps settings
            if (HuaweiSettingsHelper.isHuaweiDevice(v.getContext())) {
                //on Android 9 and later show a helper dialog, unless it is already showing
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !HuaweiProtectedAppsDialog.isShowing && getActivity() != null) {
                    new HuaweiProtectedAppsDialog().show(getActivity().getSupportFragmentManager(), null);
                } else {
                    // Reached below Android 9, when the helper dialog's static isShowing flag is
                    // set, or when there is no activity; each case opens the protected-apps
                    // settings directly.
                    HuaweiSettingsHelper.openProtectedAppsSettings(v.getContext());
                }
            }

            //open the whitelist app settings
            if (HuaweiSettingsHelper.hasCustomWhitelistApp(v.getContext())) {
                final Context context = v.getContext();
                try {
                    Intent newIntent = new Intent();
                    // On Android 9 and later the intent gets FLAG_ACTIVITY_NEW_TASK before
                    // starting the activity from this context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Targets a fixed package and activity by name. Any exception here, such as
                    // the activity being absent, falls back to the general system settings screen,
                    // and a failure there is only printed.
                    newIntent.setClassName("com.tinno.customwhitelistapp",
                            "com.tinno.customwhitelistapp.WhitelistAppMainActivity");
                    context.startActivity(newIntent);
                } catch (Exception e) {
                    //fall back to the system settings
                    try {
                        Intent newIntent = new Intent();
                        newIntent.setAction(Settings.ACTION_SETTINGS);
                        context.startActivity(newIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    }

    public class OppoNotificationClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The activity is found from the button's context and supplies the fragment manager
            // for the dialog.
            FragmentActivity activity = AppUtils.getActivity(v.getContext());

            // The dialog opens only when its static shown flag is false and the helper reports
            // that the settings are needed; otherwise the tap does nothing.
            if (!OppoNotificationDialog.isOppoDialogShown && HuaweiSettingsHelper.needsOppoNotificationSettings(activity)) {
                new OppoNotificationDialog().show(activity.getSupportFragmentManager(), null);
            }
        }
    }

    public class OppoAutorunClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Does nothing unless the helper reports that autorun settings are needed.
            if (HuaweiSettingsHelper.needsOppoAutorunSettings(v.getContext())) {
                final Context context = v.getContext();
                // Tries three startup-manager activities in a fixed order, each attempted only
                // when the one before throws. If all three fail the last exception is printed and
                // the user sees nothing.
                try {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    intent.setClassName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                    context.startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setClassName("com.oppo.safe",
                                "com.oppo.safe.permission.startup.StartupAppListActivity");
                        context.startActivity(intent);
                    } catch (Exception ex) {
                        try {
                            Intent intent = new Intent();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            intent.setClassName("com.coloros.safecenter",
                                    "com.coloros.safecenter.startupapp.StartupAppListActivity");
                            context.startActivity(intent);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Enables or disables each setting view together. permanentNotificationSwitch and the
     * reliability row containers are not touched here, so their state does not follow the reminder
     * toggle.
     */
    public final void setControlsEnabled(boolean bool) {
        timeTitle.setEnabled(bool);
        timeHyphen.setEnabled(bool);
        intervalTitle.setEnabled(bool);
        intervalText1.setEnabled(bool);
        intervalMinutesText.setEnabled(bool);
        intervalText2.setEnabled(bool);
        furtherReminderTitle.setEnabled(bool);
        furtherReminderText.setEnabled(bool);
        furtherReminderSwitch.setEnabled(bool);
        soundTitle.setEnabled(bool);
        soundText.setEnabled(bool);
        soundSwitch.setEnabled(bool);
        // Needs both conditions: with reminders on but sound off, true && false leaves the sound
        // type row disabled.
        soundTypeText.setEnabled(bool && settings.isNotificationSoundEnabled());
        soundTypeName.setEnabled(bool && settings.isNotificationSoundEnabled());
        vibrationText.setEnabled(bool);
        vibrationSwitch.setEnabled(bool);
        startTimeView.setEnabled(bool);
        endTimeView.setEnabled(bool);
        reliabilityTitle.setEnabled(bool);
        helpCenterText.setEnabled(bool);
        helpCenterButton.setEnabled(bool);
        batteryText.setEnabled(bool);
        batteryButton.setEnabled(bool);
        huaweiText.setEnabled(bool);
        huaweiButton.setEnabled(bool);
        // The protected-apps texts and tooltip are chosen by API level, before Android 8 or from
        // it on, whatever bool is, and are set again on every call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            huaweiText.setText(getString(R.string.reminder_huawei_protected_apps_text));
            huaweiButton.setText(getString(R.string.reminder_huawei_protected_apps_button_text));
            AppUtils.setTooltipText(huaweiButton, getString(R.string.tooltip_reminder_huawei_protected_apps));
        } else {
            huaweiText.setText(getString(R.string.reminder_huawei_protected_apps_text_oreo));
            huaweiButton.setText(getString(R.string.reminder_huawei_protected_apps_button_text_oreo));
            AppUtils.setTooltipText(huaweiButton, getString(R.string.tooltip_reminder_huawei_protected_apps_oreo));
        }
        oppoNotificationText.setEnabled(bool);
        oppoNotificationButton.setEnabled(bool);
        oppoAutorunText.setEnabled(bool);
        oppoAutorunButton.setEnabled(bool);
    }


    /**
     * Called from onCreateView and from onResume(). It re-reads every preference and device check, so the
     * screen reflects changes made elsewhere, such as a battery exemption granted in system
     * settings.
     */
    public final void updateViews() {
        //enable/disable views based on whether app reminder is "on/off"
        if (settings.isReminderEnabled()) {
            // Decides only the enabled state; the switch values below are restored in both
            // branches.
            setControlsEnabled(true);
        } else { //disable reminder time, reminder interval, further reminders, notification and sound preferences
            setControlsEnabled(false);
        }
        //set FurtherReminder boolean status regardless of the reminder on/off state
        furtherReminderSwitch.setOnCheckedChangeListener(null); //remove the listener so setChecked does not trigger it
        furtherReminderSwitch.setChecked(
                settings.preferences.getBoolean("further_reminder", false));
        AppUtils.setTooltipText(furtherReminderSwitch, getString(R.string.tooltip_further_reminder_switch));
        // The listener is attached again only after setChecked. Left attached, a change in state
        // would fire it and rewrite the same preference, reschedule the next reminder and refresh
        // quick controls on every resume.
        furtherReminderSwitch.setOnCheckedChangeListener(new FurtherReminderListener());

        //set Sound boolean status regardless of the reminder on/off state
        soundSwitch.setOnCheckedChangeListener(null); //remove the listener so setChecked does not trigger it
        soundSwitch.setChecked(settings.isNotificationSoundEnabled());
        AppUtils.setTooltipText(soundSwitch, getString(R.string.tooltip_reminder_sound_switch));
        // Detaching matters here too. With reminders off and sound stored as on, a firing
        // SoundSwitchListener would enable the sound type row right after
        // setControlsEnabled(false) disabled it.
        soundSwitch.setOnCheckedChangeListener(new SoundSwitchListener());

        //set Vibration boolean status regardless of the reminder on/off state
        vibrationSwitch.setOnCheckedChangeListener(null); //remove the listener so setChecked does not trigger it
        vibrationSwitch.setChecked(settings.isNotificationVibrationEnabled());
        AppUtils.setTooltipText(vibrationSwitch, getString(R.string.tooltip_reminder_vibration_switch));
        vibrationSwitch.setOnCheckedChangeListener(new VibrationListener());

        //set Permanent notification boolean status regardless of the reminder on/off state
        permanentNotificationSwitch.setOnCheckedChangeListener(null); //remove the listener so setChecked does not trigger it
        permanentNotificationSwitch.setChecked(settings.isPermanentNotificationEnabled());
        AppUtils.setTooltipText(permanentNotificationSwitch, getString(R.string.tooltip_reminder_permanent_notification_switch));
        // Left attached, a restored state change would show or cancel the permanent notification
        // every time this method runs.
        permanentNotificationSwitch.setOnCheckedChangeListener(new PermanentNotificationListener());

        //check Huawei and whitelist app devices
        if (HuaweiSettingsHelper.isHuaweiDevice(getContext()) || HuaweiSettingsHelper.hasCustomWhitelistApp(getContext())) {
            huaweiLayout.setVisibility(View.VISIBLE);
        } else {
            huaweiLayout.setVisibility(View.GONE);
        }

        //check Oppo Notification
        if (HuaweiSettingsHelper.needsOppoNotificationSettings(getContext())) {
            oppoNotificationLayout.setVisibility(View.VISIBLE);
        } else {
            oppoNotificationLayout.setVisibility(View.GONE);
        }

        //check Oppo Autorun
        if (HuaweiSettingsHelper.needsOppoAutorunSettings(getContext())) {
            oppoAutorunLayout.setVisibility(View.VISIBLE);
        } else {
            oppoAutorunLayout.setVisibility(View.GONE);
        }

        //check battery optimization
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            batteryLayout.setVisibility(View.GONE);
        else {
            PowerManager pm = (PowerManager) getContext().
                    getSystemService(Context.POWER_SERVICE);
            // The row shows only when PowerManager is available and the app is not yet exempt; a
            // null PowerManager hides it.
            if (pm != null && !pm.isIgnoringBatteryOptimizations(getContext().getPackageName()))
                batteryLayout.setVisibility(View.VISIBLE);
            else
                batteryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method triggered with KeyValue events from the EventBus
     */
    @Override
    public void update(Observable o, Object arg) {
        // Every event argument is cast to KeyValue, so the switch runs on its key. Events whose
        // key matches no case are ignored.
        KeyValue keyValue = (KeyValue) arg;
        switch (keyValue.key) {
            case "com.lannero.drinkwaterreminder.util.REMINDER_STATE_CHANGED;":
                // A change in the reminder on/off state re-syncs the whole screen, including the
                // enabled state of every control.
                updateViews();
                break;
            case "com.lannero.drinkwaterreminder.util.REMINDER_INTERVAL_SET":
                // Reads the interval again with the same default of 90 used in onCreateView(),
                // then reschedules so the next reminder uses the new spacing.
                String intervalString = String.format(Locale.getDefault(), "%d", settings.preferences.getInt("reminder_interval", 90));
                intervalMinutesText.setText(intervalString);
                AppUtils.scheduleNextReminder(getContext());
                break;
            case "com.lannero.drinkwaterreminder.util.NOTIFICATION_SOUND_CHANGED":
                // Only the label is refreshed; the new name then differs from the onStart()
                // fingerprint, so onStop() will raise "channel_changed".
                soundTypeName.setText(AppUtils.getSoundName(getContext(), settings.getSoundIndex()));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus is a shared instance, so the observer is added each time onStart() runs and must be
        // removed in onStop().
        eventBus = EventBus.getInstance();
        eventBus.addObserver(this);

        // Fingerprint of the sound and vibration state: "0" when the sound switch is checked and
        // "1" when not, then the sound name, then the vibration mark. For example, sound on, a
        // sound named "Bell" and vibration off give "0Bell1".
        lastSettingsState = (soundSwitch.isChecked() ? "0" : "1");
        lastSettingsState += soundTypeName.getText();
        lastSettingsState += (vibrationSwitch.isChecked() ? "0" : "1");
    }

    @Override
    public void onStop() {
        // Pairs with addObserver in onStart(). Without it the shared EventBus instance keeps this
        // fragment and keeps calling update() on its views.
        eventBus.deleteObserver(this);

        // Rebuilds the fingerprint from the current views in the same order as onStart(): sound
        // mark, sound name, vibration mark.
        String changedSettingsState = EventUtils.builderOf(EventUtils.builderOf("" + (soundSwitch.isChecked() ? "0" : "1"))
                .append(soundTypeName.getText()).toString())
                .append(vibrationSwitch.isChecked() ? "0" : "1").toString();
        // Any difference raises the flag. For example, "0Bell1" at start and "0Bell0" after
        // vibration is turned on differ, so "channel_changed" becomes true. This method only sets
        // the flag and never clears it.
        if (!lastSettingsState.equals(changedSettingsState)) {
            EventUtils.putBoolean(settings.preferences, "channel_changed", true);
        }

        // The parent's onStop() runs last, after the observer is removed and the fingerprint is
        // compared.
        super.onStop();
    }

}
