/*
 * Hosts the app's single main screen: a navigation drawer, a toolbar and a fragment container
 * whose content FragmentSwitcher swaps between home, reminder, statistics, achievements, settings,
 * backup and promotion screens. Lifecycle callbacks set up the window, drawer header and
 * statistics spinner, then keep reminders, a periodic background job and a licence check running.
 * The activity observes the shared EventBus between onStart and onStop, and its update method acts
 * on keyed events from the fragments and dialogs. Two LiveData sources from the view models feed
 * the user record, which holds glass sizes and an achievement flag string, and the drink history,
 * whose sum drives the drawer level display and level-up events.
 */
package com.lannero.drinkwaterreminder.activity;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.backup.DropboxBackupManager;
import app.backup.EventBus;
import app.backup.FragmentSwitcher;
import app.backup.GoogleDriveStorage;
import app.backup.HuaweiSettingsHelper;
import app.backup.LevelUtils;
import app.backup.LicenceChecker;
import app.backup.LocaleHelper;
import app.backup.QuantityHelper;
import app.backup.Reserved;
import app.backup.SignInFailureListener;
import app.backup.SignInSuccessListener;
import app.backup.ui.AchievementsFragment;
import app.backup.ui.BackupChooserFragment;
import app.backup.ui.BackupFragment;
import app.backup.ui.CrossPromotionFragment;
import app.backup.ui.HomeFragment;
import app.backup.ui.ReminderFragment;
import app.backup.ui.RestoreFragment;
import app.backup.ui.SettingsFragment;
import app.backup.ui.StatisticsFragment;
import app.backup.ui.WidgetSettingsFragment;
import app.common.EventUtils;
import app.data.local.DailyLogViewModel;
import app.data.local.UserDataViewModel;
import app.dialog.CustomQuantityDialog;
import app.dialog.LicenceDialog;
import app.dialog.OppoNotificationDialog;
import app.dialog.ProUpgradeDialog;
import app.dialog.SaveWidgetDialog;
import app.drawer.DrawerToggle;
import app.drive.adapter.StringSpinnerAdapter;
import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.events.KeyValue;
import app.util.AppUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;
import com.lannero.drinkwaterreminder.service.ReminderBackupJobService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the EventBus can deliver KeyValue events; it is registered only while the
 * activity is started.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        Observer {

    /**
     * Static flag, true between onStart and onStop; handleIntent and showAchievementSnackbar read
     * it to decide whether UI work can run now or must wait.
     */
    public static boolean visible;
    public ActionBarDrawerToggle drawerToggle;
    public EventBus appEvents;
    public GoogleDriveStorage googleDriveStorage;
    public DropboxBackupManager dropboxBackupManager;
    public Reserved introManager;
    public UserDataViewModel recordViewModel;
    public DailyLogViewModel dailyLogViewModel;

    /**
     * Holds the last user record read by update or unlockShareAchievement; each event handler
     * reloads it before changing it.
     */
    public AchievementStatus currentRecord;
    /**
     * The one achievement snackbar on screen; a new one dismisses it first, and onStop dismisses
     * it.
     */
    public Snackbar currentSnackbar;
    /**
     * Set by handleIntent when an add-water request arrives while the activity is not visible;
     * onStart consumes and clears it.
     */
    public boolean pendingAddWater = false;

    public AppPrefs settings;
    public LicenceChecker proLicenceChecker;
    public DrawerLayout drawerLayout;
    public Spinner statisticsSpinner;
    public TextView levelValueText;
    public TextView levelNameText;
    public ProgressBar progressBar;
    public ImageView levelImage;
    public FragmentSwitcher fragmentNavigator;



    /**
     * Fills the drawer header from the stored all-time total in millilitres: the text shows
     * progress over the current level's maximum, converted to ounces when the settings are not
     * metric, while the progress bar and image use the raw millilitre total.
     */
    public final void updateLevelViews() {
        int drunkValue = settings.getAllTimeDrunkValue();
        // The thresholds below compare the raw millilitre value, so the unit setting changes only
        // the text, not which image is chosen.
        int progressValue = settings.isMetric() ? drunkValue : settings.mlToOunces(drunkValue);
        int maxAmount = settings.isMetric() ? LevelUtils.getLevelMaxAmount(drunkValue) :
                settings.mlToOunces(LevelUtils.getLevelMaxAmount(drunkValue));
        String progressText = String.format(Locale.getDefault(),"%d", progressValue) + "/" +
                String.format(Locale.getDefault(),"%d", maxAmount) +
                QuantityHelper.getMeasureUnitLabel(getBaseContext(), 2);
        levelValueText.setText(progressText);
        progressBar.setProgress(LevelUtils.getLevelProgress(drunkValue));

        String levelName;
        Drawable levelImageBitmap;
        levelName = LevelUtils.getLevelTitle(getResources(), drunkValue);
        // Picks one of six images by the total; for example 12000 ml fails 5000 and passes 15000,
        // so it gets level 2, and anything above 500000 gets level 6.
        if (drunkValue <= 5000) {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level1);
        } else if (drunkValue <= 15000) {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level2);
        } else if (drunkValue <= 50000) {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level3);
        } else if (drunkValue <= 150000) {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level4);
        } else if (drunkValue <= 500000) {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level5);
        } else {
            levelImageBitmap = getBaseContext().getResources().getDrawable(R.drawable.drawer_level6);
        }

        levelNameText.setText(levelName);
        levelImage.setImageDrawable(levelImageBitmap);
    }

    /**
     * Static entry point so code holding only an activity reference can refresh the drawer header.
     */
    public static void refreshHeader(MainActivity mainActivity) {
        mainActivity.updateLevelViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the Google Sign-In result; other codes are left to the superclass.
        if (requestCode == 101) {
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            GoogleSignInAccount signedInAccount = signInResult.getSignInAccount();
            Task<GoogleSignInAccount> accountTask;
            // Both outcomes are wrapped in a completed Task so one success listener and one
            // failure listener, run on the main thread, handle the Drive account result.
            if (signInResult.getStatus().isSuccess() && signedInAccount != null) {
                accountTask = Tasks.forResult(signedInAccount);
            } else {
                // On failure the sign-in status is turned into an exception through
                // AppUtils.resolveAccount so the failure listener receives it.
                accountTask = Tasks.forException(AppUtils.resolveAccount(signInResult.getStatus()));
            }
            SignInSuccessListener signInSuccessListener = new SignInSuccessListener(googleDriveStorage);
            accountTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, signInSuccessListener);
            SignInFailureListener signInFailureListener = new SignInFailureListener(googleDriveStorage);
            accountTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, signInFailureListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving widget settings with unsaved changes asks first; the dialog's negative answer
        // comes back as SAVE_WIDGET_SETTINGS_DIALOG_NEGATIVE in update, which then returns to
        // settings.
        if (fragmentNavigator.isFragmentShown(WidgetSettingsFragment.class) &&
                settings.preferences.getBoolean("widgetSettingsChanged", false)) {
            new SaveWidgetDialog().show(getSupportFragmentManager(), null);
        } else if (fragmentNavigator.isFragmentShown(WidgetSettingsFragment.class)) {
            fragmentNavigator.showFragmentWithArgs(SettingsFragment.class, null);
            invalidateOptionsMenu();
        } else if (fragmentNavigator.isFragmentShown(RestoreFragment.class)) {
            fragmentNavigator.showFragmentWithArgs(BackupFragment.class, null);
            invalidateOptionsMenu();
        } else if (fragmentNavigator.isFragmentShown(BackupFragment.class)) {
            fragmentNavigator.showFragmentWithArgs(BackupChooserFragment.class, null);
            invalidateOptionsMenu();
        } else if (!fragmentNavigator.isFragmentShown(HomeFragment.class)) {
            fragmentNavigator.showFragmentWithArgs(HomeFragment.class, null);
            invalidateOptionsMenu();
        } else {
            // Reached only when home is already shown and no earlier branch matched.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The night mode and theme are set before super.onCreate so the first inflated views
        // already use them.
        AppCompatDelegate.setDefaultNightMode(AppPrefs.getInstance(this).getThemeMode());
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);
        // The application context is passed so the preferences singleton does not keep this
        // activity alive.
        settings = AppPrefs.getInstance(getApplicationContext());
        appEvents = EventBus.getInstance();
        fragmentNavigator = new FragmentSwitcher(this);
        recordViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);
        this.dailyLogViewModel = new ViewModelProvider(this).get(DailyLogViewModel.class);
        introManager = new Reserved();
        proLicenceChecker = new LicenceChecker(this);

        // The backup managers are built with the activity so they can start sign-in flows that
        // return through onActivityResult.
        dropboxBackupManager = new DropboxBackupManager(this);
        googleDriveStorage = new GoogleDriveStorage(this);
        settings.isProUnlockPurchased();

        // The saved language is applied before setContentView so the layout inflates with the
        // chosen locale.
        LocaleHelper.setAppLocale(this,settings.getLanguageOptions());
        // Before Lollipop the platform overscroll glow and edge drawables, looked up by resource
        // name, are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.hideOverscroll(this,
                    getResources().getIdentifier("overscroll_glow", "drawable", "android"));
            AppUtils.hideOverscroll(this,
                    getResources().getIdentifier("overscroll_edge", "drawable", "android"));
        }
        // From Oreo the navigation bar takes the floating background colour of the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(
                    AppUtils.getThemeColor(this,
                            R.attr.colorBackgroundFloating));
            // In a light theme the light navigation bar flag is OR-ed into the decor view's system
            // UI flags. The OR keeps the flags already set.
            if (!AppUtils.isDarkTheme(this)) {
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | getWindow()
                                        .getDecorView()
                                        .getSystemUiVisibility());
            }
        }
        // Content is inflated here; every findViewById call below depends on this order.
        setContentView(R.layout.activity_main);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // On Lollipop and later the app draws a transparent status bar with an overlay view behind
        // it; on KitKat it uses a translucent status bar and turns off fitsSystemWindows on the
        // drawer and its second child so content runs under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                findViewById(R.id.statusBarOverlay).setVisibility(View.VISIBLE);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                drawerLayout.setFitsSystemWindows(false);
                ((ViewGroup) drawerLayout.getChildAt(1)).setFitsSystemWindows(false);
                findViewById(R.id.statusBarOverlay).setVisibility(View.INVISIBLE);
            }
            ((ViewGroup) drawerLayout.getChildAt(0)).setFitsSystemWindows(false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The statistics spinner lives inside the toolbar and is shown only while the statistics
        // screen is open.
        statisticsSpinner = toolbar.findViewById(R.id.spinner_statistics);
        // Installs the toolbar as the support action bar
        setSupportActionBar(toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle takes the activity twice, once as activity and once as a second constructor
        // argument, together with the drawer and two accessibility strings.
        DrawerToggle toggle = new DrawerToggle(this, this, this.drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerToggle = toggle;
        // Registers the toggle as a drawer listener
        this.drawerLayout.addDrawerListener(toggle);
        // Syncs the drawer indicator with the current drawer state
        drawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The beta and rate items are always hidden; the pro item is hidden once the pro unlock
        // has been bought.
        navigationView.getMenu().findItem(R.id.drawer_item_join_beta).setVisible(false);
        navigationView.getMenu().findItem(R.id.drawer_item_rate).setVisible(false);
        navigationView.getMenu().findItem(R.id.drawer_item_pro).setVisible(!settings.isProUnlockPurchased());
        navigationView.setNavigationItemSelectedListener(this);

        // The header views are looked up once and kept in fields so updateLevelViews can refresh
        // them later.
        View headerView = navigationView.getHeaderView(0);
        levelValueText = headerView.findViewById(R.id.drawer_level_value);
        progressBar = headerView.findViewById(R.id.drawer_progress_bar);
        levelImage = headerView.findViewById(R.id.drawer_level_image);
        levelNameText = headerView.findViewById(R.id.drawer_level_name);
        updateLevelViews();

        // The item order fixes the positions saved under "stats_spinner": 0 weekly, 1 monthly, 2
        // yearly, 3 lifetime.
        ArrayList<String> statisticsSpinnerItems = new ArrayList<>();
        statisticsSpinnerItems.add(getString(R.string.spinner_weekly_stats_text));
        statisticsSpinnerItems.add(getString(R.string.spinner_monthly_stats_text));
        statisticsSpinnerItems.add(getString(R.string.spinner_yearly_stats_text));
        statisticsSpinnerItems.add(getString(R.string.spinner_lifetime_stats_text));
        ArrayAdapter<String> statisticsSpinnerAdapter = new StringSpinnerAdapter(getBaseContext(),statisticsSpinnerItems);
        statisticsSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statisticsSpinner.setAdapter(statisticsSpinnerAdapter);
        statisticsSpinner.setOnItemSelectedListener(new StatsSpinnerListener());
        // Restores the last chosen statistics range; selecting it fires StatsSpinnerListener,
        // which saves the position again and notifies observers.
        statisticsSpinner.setSelection(settings.preferences.getInt("stats_spinner", 0));

        // Only on a fresh start: after recreation the fragment manager restores the shown screen
        // and the launching intent has already been handled.
        if (savedInstanceState == null) {
            fragmentNavigator.showFragmentWithArgs(HomeFragment.class, null);
            Intent intent = getIntent();
            handleIntent(intent);
        }

        // Both observers are bound to this activity's lifecycle, so they are delivered only while
        // it is started.
        recordViewModel.observeUserData().observe(this, this::onRecordChanged);
        this.dailyLogViewModel.getAllLogs().observe(this, this::onDrinksLoaded);

        // On the first run the time of first entry is stored and the run counter rises to 1, so
        // this block runs once.
        if (settings.preferences.getInt("numberOfTimesRun", 0) < 1) {
            settings.preferences.edit().putLong("first_enter_time", System.currentTimeMillis()).apply();
            settings.preferences.edit()
                    .putInt("numberOfTimesRun", settings.preferences.getInt("numberOfTimesRun", 0) + 1).apply();
        }

        // An intent with the licence-checked action shows the licence dialog only when
        // verification failed and at least 5 attempts have been made.
        Intent intent = getIntent();
        if (intent != null &&
                ("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED"
                        .equals(intent.getAction()))) {
            if (!settings.isProLicenceVerified() &&
                    settings.getLicenceVerificationAttempts() >= 5) {
                // The static isShowing flag keeps a second dialog from stacking, and isFinishing
                // skips showing on a closing activity.
                if (!LicenceDialog.isShowing && !isFinishing()) {
                    new LicenceDialog().show(getSupportFragmentManager(), null);
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Each rebuild resets the toolbar to defaults, up arrow on, title on, spinner hidden and
        // no subtitle, before the branch for the shown screen changes them.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            statisticsSpinner.setVisibility(View.GONE);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // Shows the drawer indicator only on the home screen
            boolean homeShown = fragmentNavigator.isFragmentShown(HomeFragment.class);
            drawerToggle.setDrawerIndicatorEnabled(homeShown);
            getSupportActionBar().setSubtitle(null);
            if (fragmentNavigator.isFragmentShown(HomeFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.app_name));
                getSupportActionBar().setTitle(R.string.app_name_pro);
            } else if (fragmentNavigator.isFragmentShown(ReminderFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.reminder_fragment));
            } else if (fragmentNavigator.isFragmentShown(StatisticsFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.statistics_fragment));
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                statisticsSpinner.setVisibility(View.VISIBLE);
            } else if (fragmentNavigator.isFragmentShown(AchievementsFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.achievement_fragment));
            } else if (fragmentNavigator.isFragmentShown(SettingsFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.settings_fragment));
            } else if (fragmentNavigator.isFragmentShown(BackupChooserFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.drawer_item_backup));
            } else if (fragmentNavigator.isFragmentShown(BackupFragment.class)) {
                if (settings.getBackupAgent().equals("drive")) {
                    getSupportActionBar().setTitle(getString(R.string.backup_gdrive_title));
                    if (settings.getDriveMail() != "") {
                        getSupportActionBar().setSubtitle(settings.getDriveMail());
                    }
                } else {
                    getSupportActionBar().setTitle(getString(R.string.backup_dropbox_title));
                    if (settings.getDropboxToken() != "" && settings.getDropboxMail() != "") {
                        getSupportActionBar().setSubtitle(settings.getDropboxMail());
                    }
                }
            } else if (fragmentNavigator.isFragmentShown(RestoreFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.backup_restore_title));
                if (settings.getBackupAgent().equals("drive")) {
                    if (settings.getDriveMail() != "") {
                        getSupportActionBar().setSubtitle(settings.getDriveMail());
                    }
                } else {
                    if (settings.getDropboxToken() != "" && settings.getDropboxMail() != "") {
                        getSupportActionBar().setSubtitle(settings.getDropboxMail());
                    }
                }
            } else if (fragmentNavigator.isFragmentShown(BackupFragment.class)) {
                getSupportActionBar().setTitle(R.string.drawer_item_backup);
            } else if (fragmentNavigator.isFragmentShown(BackupFragment.class)) {
                getSupportActionBar().setTitle(R.string.backup_dropbox_title);
                if (!settings.getDropboxToken().equals("") && !settings.getDropboxMail().equals(""))
                    getSupportActionBar().setSubtitle(settings.getDropboxMail());
            } else if (fragmentNavigator.isFragmentShown(RestoreFragment.class)) {
                getSupportActionBar().setTitle(R.string.backup_restore_title);
                if (!settings.getDropboxToken().equals("") && !settings.getDropboxMail().equals(""))
                    getSupportActionBar().setSubtitle(settings.getDropboxMail());
            } else if (fragmentNavigator.isFragmentShown(CrossPromotionFragment.class)) {
                getSupportActionBar().setTitle(getString(R.string.cross_promotion_fragment));
            }
        }

        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The other-apps item and the reminder bell are shown only on the home screen.
        menu.findItem(R.id.action_other_apps).setVisible(fragmentNavigator.isFragmentShown(HomeFragment.class));

        MenuItem reminderTrigger = menu.findItem(R.id.action_reminder);
        reminderTrigger.setVisible(fragmentNavigator.isFragmentShown(HomeFragment.class));
        // The bell icon reflects the stored reminder state on every rebuild.
        if (settings.isReminderEnabled()) {
            reminderTrigger.setIcon(R.drawable.ic_notifications_on_white);
        } else {
            reminderTrigger.setIcon(R.drawable.ic_notifications_off_white);
        }
        try {
            // Posted so the lookup runs after the toolbar has laid out the menu item views; the
            // null check covers the case where the bell has no view then.
            new Handler().post(() -> {
                View longClickView = findViewById(R.id.action_reminder);
                if (longClickView != null) {
                    // A long press on the bell opens the reminder screen instead of toggling
                    // reminders.
                    longClickView.setOnLongClickListener(v -> {
                        fragmentNavigator.showFragment(ReminderFragment.class);
                        invalidateOptionsMenu();
                        return true;
                    });
                }
            });

            MenuItem reminderSwitch = menu.findItem(R.id.action_reminder_switch);
            // The switch shown on the reminder screen is inflated as an action view and starts in
            // the stored reminder state.
            reminderSwitch.setActionView(R.layout.app_bar_switch);
            reminderSwitch.setVisible(fragmentNavigator.isFragmentShown(ReminderFragment.class));

            SwitchCompat mEnableReminderSwitch = reminderSwitch.getActionView().findViewById(R.id.reminder_switch);
            mEnableReminderSwitch.setChecked(settings.isReminderEnabled());

            AppUtils.setTooltipText(mEnableReminderSwitch, getString(R.string.tooltip_reminder_switch));

            // The listener is set after setChecked, so setting the initial state does not fire it.
            mEnableReminderSwitch.setOnCheckedChangeListener(this::onReminderSwitchChanged);
        } catch (InflateException exc) {
            exc.printStackTrace();
        }
        // The drawer can be swiped open only on home; elsewhere it stays closed and locked.
        if (fragmentNavigator.isFragmentShown(HomeFragment.class)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        return true;
    }

    /**
     * Stops the licence checker before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        // Stops the licence check and its handler thread
        proLicenceChecker.licenceChecker.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

        // Each new intent rechecks whether the licence dialog is due, unlike onCreate, which
        // checks only for the licence-checked action.
        Boolean licenceConditionToShowDialog = AppUtils.isProLicenceCheckNeeded(this);
        if (licenceConditionToShowDialog && !LicenceDialog.isShowing && !isFinishing()) {
            new LicenceDialog().show(getSupportFragmentManager(), null);
        }
    }

    /**
     * A drawer item shows its screen, closes the drawer and rebuilds the menu; the pro item opens
     * the pro dialog.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer is closed before any branch, including the pro item.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (id == R.id.drawer_item_pro) {
            if (!ProUpgradeDialog.isShowing && !isFinishing()) {
                new ProUpgradeDialog().show(getSupportFragmentManager(), "drawer");
            }
            // Returning false leaves the pro item unselected in the drawer.
            return false;
        }
        // Any item id not matched below falls back to the home screen.
        Class<? extends Fragment> screen = HomeFragment.class;
        if (id == R.id.drawer_item_reminder) {
            screen = ReminderFragment.class;
        } else if (id == R.id.drawer_item_statistics) {
            screen = StatisticsFragment.class;
        } else if (id == R.id.drawer_item_achievements) {
            screen = AchievementsFragment.class;
        } else if (id == R.id.drawer_item_settings) {
            screen = SettingsFragment.class;
        } else if (id == R.id.drawer_item_backup) {
            screen = BackupChooserFragment.class;
        }
        fragmentNavigator.showFragment(screen);
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens the drawer on the home screen, refreshing the level first, and
        // acts as back elsewhere.
        if (id == android.R.id.home) {
            if (fragmentNavigator.isFragmentShown(HomeFragment.class)) {
                updateLevelViews();
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                onBackPressed();
            }
            return true;
        } else if (id == R.id.action_reminder) {
            if (settings.isReminderEnabled()) {
                item.setIcon(R.drawable.ic_notifications_off_white);
                settings.setReminderEnabled(false);
                AppUtils.cancelReminders(getApplicationContext());
                Snackbar.make(findViewById(R.id.fragment_container), getString(R.string.snackbar_reminder_off),
                        Snackbar.LENGTH_SHORT).show();
            } else {
                item.setIcon(R.drawable.ic_notifications_on_white);
                settings.setReminderEnabled(true);
                AppUtils.scheduleNextReminder(getApplicationContext());
                Snackbar.make(findViewById(R.id.fragment_container), getString(R.string.snackbar_reminder_on),
                        Snackbar.LENGTH_SHORT).show();
            }
            // Observers such as the reminder screen hear of the change through the event bus.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.REMINDER_STATE_CHANGED;", appEvents);
            return true;
        } else if (id == R.id.action_other_apps) {
            fragmentNavigator.showFragmentWithArgs(CrossPromotionFragment.class, null);
            invalidateOptionsMenu();
            return true;
        } else {
            // Any other item also refreshes the drawer level before the superclass handles it.
            updateLevelViews();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the menu so titles and icons match state that may have changed while the
        // activity was away.
        invalidateOptionsMenu();
        // While the "introShown" preference reads true, and it reads true when absent, each resume
        // starts the intro activity.
        if (settings.preferences.getBoolean("introShown", true)) {
            startActivity(new Intent(this, IntroActivity.class));
            EventUtils.putBoolean(settings.preferences, "newOreoChannelUpdateRequired3", false);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Raised before any work that reads it, such as showAchievementSnackbar below.
        visible = true;
        // Registered here and removed in onStop, so events arrive only while the activity is
        // started.
        appEvents.addObserver(this);
        // Lets the preferences reset daily counters when a new day has begun since the last check.
        settings.checkDailyReset(this);

        // Home is shown again with fresh arguments so its content is rebuilt on every start.
        if (fragmentNavigator.isFragmentShown(HomeFragment.class)) {
            fragmentNavigator.showFragmentWithArgs(HomeFragment.class, null);
            invalidateOptionsMenu();
        }

        // A share achievement unlocked while the activity was hidden left this flag false; it is
        // set true before the snackbar so it shows only once.
        if (!settings.preferences.getBoolean("shareAchievementSnackbarShown", true)) {
            settings.setShareAchievementSnackbarShown(true);
            showAchievementSnackbar(R.string.achievement_share_unlocked);
        }
        // Replays an add-water request from handleIntent after a 300 ms delay so the home screen
        // is in place to receive it.
        if (pendingAddWater) {
            new Handler().postDelayed(() -> onAddWaterRequested(), 300);
            pendingAddWater = false;
        }
        // A next reminder time already in the past means reminders fell behind, so a new one is
        // scheduled.
        if (AppPrefs.getInstance(getBaseContext()).getNextReminderTime().before(Calendar.getInstance())) {
            AppUtils.scheduleNextReminder(getBaseContext());
        }

        // Schedules the reminder backup job, with id 1604, every 960000 ms, which is 16 minutes,
        // kept across reboots, only when it is not already scheduled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!ReminderBackupJobService.isJobScheduled(getBaseContext())) {
                Context appContext = getApplicationContext();
                try {
                    JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    if (scheduler != null) {
                        scheduler.schedule(new JobInfo.Builder(1604,
                                new ComponentName(appContext, ReminderBackupJobService.class))
                                .setPeriodic(960000L)
                                .setPersisted(true)
                                .build());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        // The notification-settings dialog shows only when the helper reports settings are needed,
        // it has been shown fewer than 3 times, it was not shown today and no such dialog is
        // already up.
        HuaweiSettingsHelper.refresh(this);
        AppPrefs prefs = AppPrefs.getInstance(this);
        if (!OppoNotificationDialog.isOppoDialogShown &&
                HuaweiSettingsHelper.isSettingsRequired(this)) {
            int oppoDialogCounter = prefs.preferences.getInt("oppo_notification_settings_dialog_counter", 0);
            boolean shouldShowOppoNotificationsDialog = oppoDialogCounter < 3;
            boolean oppoDialogShownToday =
                    prefs.preferences.getBoolean("oppo_notification_settings_dialog_shown_today", false);
            if (shouldShowOppoNotificationsDialog && !oppoDialogShownToday) {
                new OppoNotificationDialog().show(getSupportFragmentManager(), null);
            }
        }
        // The licence is checked on each start until it is verified.
        if (!settings.isProLicenceVerified())
            proLicenceChecker.checkLicence();
    }

    @Override
    public void onStop() {
        // Mirrors onStart: clears visibility, drops the snackbar and stops listening to events.
        visible = false;
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
        appEvents.deleteObserver(this);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Broadcasts every focus change so fragments can react.
        EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.WINDOW_FOCUS_CHANGED", appEvents);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every event posted to this bus is expected to carry a KeyValue; the key selects the
        // case.
        KeyValue keyValue = (KeyValue) data;
        switch (keyValue.key) {
            case "com.lannero.drinkwaterreminder.util.PRO_LICENCE_RETRY_PRESSED":
                proLicenceChecker.checkLicence();
                break;
            case "com.lannero.drinkwaterreminder.util.EDIT_REMINDER_CLICKED":
                fragmentNavigator.showFragmentWithArgs(ReminderFragment.class, null);
                invalidateOptionsMenu();
                break;
            case "com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_ADDED":
                // The value is a glass size typed in the user's units; in imperial mode it is
                // converted to millilitres so stored sizes are always metric.
                String pendingQuantity = (String) keyValue.value;
                String migratedQuantity = pendingQuantity;

                if (!settings.isMetric()) {
                    migratedQuantity = String.valueOf(settings.ouncesToMl(Integer.parseInt(pendingQuantity)));
                }

                // The size list is written to the user record when one exists, otherwise built
                // from the preferences; either way the preferences receive the new list.
                currentRecord = recordViewModel.getUserData();
                String updatedQuantities;
                if (currentRecord != null) {
                    updatedQuantities = QuantityHelper.addQuantity(currentRecord.quantities, migratedQuantity);
                    currentRecord.quantities = updatedQuantities;
                    recordViewModel.updateUserData(currentRecord);

                    // Index 1 of the achievement string is the custom-glass achievement; it is
                    // checked only while still '0'.
                    if (settings.getAchievementsList().charAt(1) == '0') {
                        // Counts the glasses that differ from the default sizes
                        int customGlassCount = 0;
                        // Sizes are compared after formatting, so a size equal to a default of 100
                        // to 500 in the current units does not count; for example
                        // "100,250,330,750" gives 3 custom glasses and unlocks it.
                        for (String quantity : updatedQuantities.split(",")) {
                            String formatted = QuantityHelper.formatQuantity(settings, quantity);
                            if (!formatted.equals(QuantityHelper.formatQuantity(settings, "100"))
                                    && !formatted.equals(QuantityHelper.formatQuantity(settings, "200"))
                                    && !formatted.equals(QuantityHelper.formatQuantity(settings, "300"))
                                    && !formatted.equals(QuantityHelper.formatQuantity(settings, "400"))
                                    && !formatted.equals(QuantityHelper.formatQuantity(settings, "500"))) {
                                customGlassCount++;
                            }
                        }
                        boolean shouldUnlockCupMaker = customGlassCount >= 3;
                        if (shouldUnlockCupMaker) {
                            StringBuilder newAchievementsList = new StringBuilder(currentRecord.achievements);
                            newAchievementsList.setCharAt(1, '1');
                            currentRecord.achievements = newAchievementsList.toString();
                            recordViewModel.updateUserData(currentRecord);
                            showAchievementSnackbar(R.string.achievement_cup_maker_unlocked);
                        }
                    }
                } else {
                    updatedQuantities = QuantityHelper.addQuantity(settings.getQuantities(), migratedQuantity);
                }

                settings.setQuantities(updatedQuantities);

                // The last used index is looked up with the size as typed, before any conversion.
                settings.setLastUsedQuantityIndex(QuantityHelper.getQuantityIndex(getBaseContext(), pendingQuantity));

                // Observers get the new size in millilitres, after which the quick controls are
                // rebuilt with the new list.
                appEvents.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.QUANTITY_LIST_UPDATED",
                        migratedQuantity));
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_DELETED":
                // The value is the position of the glass to delete in the comma-separated size
                // list.
                int quantityIndex = (int) keyValue.value;

                currentRecord = recordViewModel.getUserData();
                String updatedQuantity;
                if (currentRecord != null) {
                    updatedQuantity = QuantityHelper.removeQuantityAt(currentRecord.quantities, quantityIndex);
                    currentRecord.quantities = updatedQuantity;
                    recordViewModel.updateUserData(currentRecord);
                } else {
                    updatedQuantity = QuantityHelper.removeQuantityAt(settings.getQuantities(), quantityIndex);
                }

                settings.setQuantities(updatedQuantity);
                // When the last glass is removed, the last used index becomes the count of the now
                // empty stored list.
                if (updatedQuantity.isEmpty()) {
                    settings.setLastUsedQuantityIndex(QuantityHelper.countQuantities(settings.getQuantities()));
                }
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.LANGUAGE_CHANGED":
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.DAILY_GOAL_CHANGED":
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_NEGATIVE":
                if (fragmentNavigator.isFragmentShown(WidgetSettingsFragment.class)) {
                    fragmentNavigator.showFragmentWithArgs(SettingsFragment.class, null);
                    invalidateOptionsMenu();
                }
                break;
            case "com.lannero.drinkwaterreminder.util.SETTINGS_UNITS_STATE_CHANGED":
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.PRO_UNLOCKED":
                // Recreating the activity rebuilds menus and screens with the pro state, including
                // the pro drawer item set in onCreate.
                recreate();
                break;
            case "com.lannero.drinkwaterreminder.util.FIRST_STRIKE_UNLOCKED":
                // Each unlock case reads the flag from the preferences copy of the achievement
                // string, then sets the same index to '1' in the stored record; index 0 is first
                // strike, 3 high five, 4 monthly boss, 5 devotion, 6 chain master, 7 water lord
                // and 8 aqua hero.
                if (settings.getAchievementsList().charAt(0) == '0') {
                    currentRecord = recordViewModel.getUserData();
                    // Breaking out leaves the achievement locked, so a later event can unlock it
                    // once a record exists.
                    if (currentRecord == null) break; // the user record is not stored yet
                    StringBuilder newAchievementsList = new StringBuilder(currentRecord.achievements);
                    newAchievementsList.setCharAt(0, '1');
                    currentRecord.achievements = newAchievementsList.toString();
                    recordViewModel.updateUserData(currentRecord);
                }
                break;
            case "com.lannero.drinkwaterreminder.util.SETTINGS_GENDER_STATE_CHANGED":
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.SETTINGS_WEIGHT_STATE_CHANGED":
                QuickControlsUpdateService.updateQuickControls(getBaseContext());
                break;
            case "com.lannero.drinkwaterreminder.util.HIGH_FIVE_UNLOCKED":
                if (settings.getAchievementsList().charAt(3) == '0') {
                    currentRecord = recordViewModel.getUserData();
                    if (currentRecord == null) break;
                    StringBuilder newAchievementsList = new StringBuilder(currentRecord.achievements);
                    newAchievementsList.setCharAt(3, '1');
                    currentRecord.achievements = newAchievementsList.toString();
                    recordViewModel.updateUserData(currentRecord);
                    showAchievementSnackbar(R.string.achievement_high_five_unlocked);
                }
                break;
            case "com.lannero.drinkwaterreminder.util.MONTHLY_BOSS_UNLOCKED":
                if (settings.getAchievementsList().charAt(4) == '0') {
                    currentRecord = recordViewModel.getUserData();
                    if (currentRecord == null) break;
                    StringBuilder maskString = new StringBuilder(currentRecord.achievements);
                    maskString.setCharAt(4, '1');
                    currentRecord.achievements = maskString.toString();
                    recordViewModel.updateUserData(currentRecord);
                    showAchievementSnackbar(R.string.achievement_monthly_boss_unlocked);
                }
                break;
            case "com.lannero.drinkwaterreminder.util.DEVOTION_UNLOCKED":
                if (settings.getAchievementsList().charAt(5) == '0') {
                    currentRecord = recordViewModel.getUserData();
                    if (currentRecord == null) break;
                    StringBuilder maskString = new StringBuilder(currentRecord.achievements);
                    maskString.setCharAt(5, '1');
                    currentRecord.achievements = maskString.toString();
                    recordViewModel.updateUserData(currentRecord);
                    showAchievementSnackbar(R.string.achievement_devotion_unlocked);
                }
                break;
            case "com.lannero.drinkwaterreminder.util.CHAIN_MASTER_UNLOCKED":
                // Indices 6 to 8 exist only in the 9-character form; a 6-character string throws
                // here and is padded with "000" so the next event finds the flag.
                try {
                    if (settings.getAchievementsList().charAt(6) == '0') {
                        currentRecord = recordViewModel.getUserData();
                        if (currentRecord == null) break;
                        StringBuilder maskString = new StringBuilder(currentRecord.achievements);
                        maskString.setCharAt(6, '1');
                        currentRecord.achievements = maskString.toString();
                        recordViewModel.updateUserData(currentRecord);
                        showAchievementSnackbar(R.string.achievement_chain_master_unlocked);
                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    // For example "110100" becomes "110100000", making indices 6, 7 and 8 locked.
                    if (settings.getAchievementsList().length() == 6)
                        settings.setAchievementsList(settings.getAchievementsList() + "000");
                }
                break;
            case "com.lannero.drinkwaterreminder.util.WATER_LORD_UNLOCKED":
                try {
                    if (settings.getAchievementsList().charAt(7) == '0') {
                        currentRecord = recordViewModel.getUserData();
                        if (currentRecord == null) break;
                        StringBuilder maskString = new StringBuilder(currentRecord.achievements);
                        maskString.setCharAt(7, '1');
                        currentRecord.achievements = maskString.toString();
                        recordViewModel.updateUserData(currentRecord);
                        showAchievementSnackbar(R.string.achievement_water_lord_unlocked);
                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    if (settings.getAchievementsList().length() == 6)
                        settings.setAchievementsList(settings.getAchievementsList() + "000");
                }
                break;
            // Sent by onDrinksLoaded when the total moves into a higher level; only a snackbar is
            // shown.
            case "com.lannero.drinkwaterreminder.util.LEVEL_UP":
                showAchievementSnackbar(R.string.new_level_unlocked);
                break;
            case "com.lannero.drinkwaterreminder.util.AQUA_HERO_UNLOCKED":
                try {
                    if (settings.getAchievementsList().charAt(8) == '0') {
                        currentRecord = recordViewModel.getUserData();
                        if (currentRecord == null) break;
                        StringBuilder maskString = new StringBuilder(currentRecord.achievements);
                        maskString.setCharAt(8, '1');
                        currentRecord.achievements = maskString.toString();
                        recordViewModel.updateUserData(currentRecord);
                        showAchievementSnackbar(R.string.achievement_aqua_hero_unlocked);
                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    if (settings.getAchievementsList().length() == 6)
                        settings.setAchievementsList(settings.getAchievementsList() + "000");
                }
                break;
            case "com.lannero.drinkwaterreminder.util.SHARE_CLICKED":
                // The share achievement unlocks 10 seconds after a share click.
                Handler handler = new Handler();
                handler.postDelayed(this::unlockShareAchievement, 10000);
                break;
            default:
                break;
        }
    }

    /**
     * Handles actions from notifications and widgets; intents without an action are ignored.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.lannero.drinkwaterreminder.util.ACTION_OPEN_ADD_GLASS_DIALOG":
                    // Closes system dialogs such as the notification shade so the dialog opened
                    // next is visible.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // The quantity dialog is skipped while its field is focused, which means a
                    // quantity dialog is already open.
                    if (!CustomQuantityDialog.quantityFieldFocused && !isFinishing()) {
                        new CustomQuantityDialog().show(getSupportFragmentManager(), null);
                    }
                    break;
                case "com.lannero.drinkwaterreminder.util.ACTION_OPEN_GET_PRO_DIALOG":
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // This action returns to home and posts ACTION_ADD_WATER after 300 ms when
                    // visible, or leaves pendingAddWater for onStart.
                    if (!fragmentNavigator.isFragmentShown(HomeFragment.class)) {
                        fragmentNavigator.showFragmentWithArgs(HomeFragment.class, null);
                        invalidateOptionsMenu();
                    }

                    if (visible) {
                        new Handler().postDelayed(this::sendAddWaterAction, 300);
                    } else {
                        pendingAddWater = true;
                    }

                    // The counter rises on each of these intents up to 5 and then stays; from the
                    // sixth one on the pro dialog is posted instead.
                    int proDialogCounter = settings.preferences.getInt("proDialogCounter", 0);

                    if (proDialogCounter > 4) {
                        // The delay is 800 ms plus 1000 in metric mode or 500 in imperial mode, so
                        // 1800 ms or 1300 ms.
                        int dialogDelay = 800;
                        if (settings.isMetric())
                            dialogDelay += 1000;
                        else
                            dialogDelay += 500;
                        new Handler().postDelayed(() -> {
                            if (!ProUpgradeDialog.isShowing && !isFinishing()) {
                                // The "source" extra becomes the dialog's fragment tag, or "no
                                // source" when absent.
                                if (intent.hasExtra("source")) {
                                    new ProUpgradeDialog().show(getSupportFragmentManager(), intent.getStringExtra("source"));
                                } else {
                                    new ProUpgradeDialog().show(getSupportFragmentManager(), "no source");
                                }
                            }
                        }, dialogDelay);
                    } else {
                        EventUtils.putInt(settings.preferences, "proDialogCounter",
                                settings.preferences.getInt("proDialogCounter", 0) + 1);
                    }
                    break;
            }
        }
    }

    /**
     * Both add-water methods post the same event; one is used by handleIntent and the other by
     * onStart.
     */
    public void sendAddWaterAction() {
        EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.ACTION_ADD_WATER", appEvents);
    }

    public void onAddWaterRequested() {
        EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.ACTION_ADD_WATER", appEvents);
    }

    /**
     * The reminder screen's toolbar switch follows the same steps as the bell in
     * onOptionsItemSelected, minus the icon and snackbar.
     */
    public void onReminderSwitchChanged(CompoundButton button, boolean checked) {
        if (checked) {
            settings.setReminderEnabled(true);
            AppUtils.scheduleNextReminder(getApplicationContext());
        } else {
            settings.setReminderEnabled(false);
            AppUtils.cancelReminders(getApplicationContext());
        }
        EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.REMINDER_STATE_CHANGED;", appEvents);
    }

    /**
     * Runs on each change of the stored user record and copies its achievement string and glass
     * sizes into the preferences, where the rest of the activity reads them.
     */
    public void onRecordChanged(AchievementStatus changedRecord) {
        if (changedRecord != null) {
            // A 6-character achievement string is padded to 9 in the record and written back; the
            // write triggers this observer again, and the 9-character string then reaches the else
            // branch and the preferences.
            if (changedRecord.achievements.length() == 6) {
                changedRecord.achievements += "000";
                recordViewModel.updateUserData(changedRecord);

                // Pads the preferences copy too, unless it is already longer.
                if (settings.getAchievementsList().length() == 6)
                    settings.setAchievementsList(settings.getAchievementsList() + "000");
            } else {
                settings.setAchievementsList(changedRecord.achievements);
            }
            settings.setQuantities(changedRecord.quantities);
        }
    }

    public void onDrinksLoaded(List<DrinkEntry> allDrinks) {
        // An empty or missing history returns early, so the stored total is not overwritten with
        // 0.
        if (allDrinks == null || allDrinks.size() == 0)
            return;
        int totalDrunk = 0;

        // The all-time total is the sum of every day's drinkTotal in millilitres.
        for (DrinkEntry historyEntry : allDrinks) {
            totalDrunk += historyEntry.drinkTotal;
        }
        // The previous total is read before the new one is stored so the two can be compared.
        int previousTotalDrunk = settings.getAllTimeDrunkValue();
        settings.preferences.edit().putInt("all_time_drunk_value", totalDrunk).apply();
        updateLevelViews();

        // A level up is detected when the level maximum for the new total is greater than the one
        // for the old total; a lower total never sends it.
        int currentLevel = LevelUtils.getLevelMaxAmount(totalDrunk);
        int previousLevel = LevelUtils.getLevelMaxAmount(previousTotalDrunk);
        if (currentLevel > previousLevel) {
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.LEVEL_UP", appEvents);
        }
    }

    public final void showAchievementSnackbar(int achievementResource) {
        // Only one achievement snackbar is shown at a time; a newer one replaces the older.
        if (currentSnackbar != null) {
            currentSnackbar.dismiss();
        }
        final int SNACKBAR_DURATION = 7000;
        currentSnackbar = Snackbar.make(findViewById(R.id.fragment_container),
                achievementResource, Snackbar.LENGTH_LONG);
        // The explicit 7000 ms replaces the LENGTH_LONG duration given to make.
        currentSnackbar.setDuration(SNACKBAR_DURATION);
        String actionText = getString(R.string.snackbar_btn_show);
        // The Show action opens achievements with "snack" set true in the arguments.
        View.OnClickListener listener = v -> {
            Bundle argBundle = new Bundle();
            argBundle.putBoolean("snack", true);
            fragmentNavigator.showFragmentWithArgs(AchievementsFragment.class, argBundle);
            invalidateOptionsMenu();
        };
        currentSnackbar.setAction(actionText, listener);
        currentSnackbar.show();
        // The share snackbar counts as seen only if it appeared while visible; otherwise the flag
        // stays false and onStart shows it again.
        if (achievementResource == R.string.achievement_share_unlocked && MainActivity.visible) {
            settings.setShareAchievementSnackbarShown(true);
        }
    }

    /**
     * Scheduled 10 seconds after SHARE_CLICKED; it unlocks index 2 only when still locked and a
     * record exists.
     */
    public void unlockShareAchievement() {
        if (settings.getAchievementsList().charAt(2) == '0') {
            currentRecord = recordViewModel.getUserData();
            if (currentRecord == null) return; // the user record is not stored yet
            StringBuilder newAchievementsList = new StringBuilder(currentRecord.achievements);
            newAchievementsList.setCharAt(2, '1');
            currentRecord.achievements = newAchievementsList.toString();
            recordViewModel.updateUserData(currentRecord);
            // The flag is cleared before the snackbar so that, if the activity is hidden when this
            // runs, onStart shows the snackbar on return.
            settings.setShareAchievementSnackbarShown(false);
            showAchievementSnackbar(R.string.achievement_share_unlocked);
        }
    }

    /**
     * Inner class so it can reach the activity's preferences and event bus.
     */
    public class StatsSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The position is saved so onCreate restores the range, and then sent to observers
            // such as the statistics screen.
            EventUtils.putInt(settings.preferences, "stats_spinner", position);
            appEvents.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.SPINNER_SELECTION_CHANGED",
                    position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
