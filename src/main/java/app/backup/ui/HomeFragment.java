/*
 * Shows today's water intake on the home screen as a progress circle and text, along with a
 * quantity picker and add button, today's drink-log list and the reminder status. LiveData from
 * the view models drives the screen. Today's daily entry feeds onTodayLogLoaded, and today's
 * individual logs feed onDrinkLogsLoaded, which sums them and writes the total back through
 * dailyLogViewModel.updateLog. Adding water inserts a DrinkLog through a repository task, and the
 * observers redraw the screen once that data changes. An EventBus observer, registered from
 * onResume to onPause, routes app-wide events to the same methods. Achievement checks scan the
 * last 30 or 90 days and post unlock events on the bus.
 */
package app.backup.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.AdManager;
import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.data.local.DailyLogViewModel;
import app.data.local.DrinkLogRepository;
import app.data.local.DrinkStatsViewModel;
import app.data.local.UserDataViewModel;
import app.dialog.CustomQuantityDialog;
import app.dialog.DailyGoalDialog;
import app.dialog.MotivationalDialog;
import app.drive.adapter.DrinkLogAdapter;
import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.events.DrinkLog;
import app.events.KeyValue;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;
import com.google.android.material.snackbar.Snackbar;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class HomeFragment extends Fragment implements Observer {

    /**
     * Static, so one flag serves every instance. It is true from onResume until onPause, and the
     * delayed dialog in showWellDoneDialog checks it so it does not open after the screen is left.
     */
    public static boolean isVisible = false;
    /**
     * Labels shown by glassPicker. Picker value v (starting at 1) maps to pickerLabels.get(v - 1),
     * and the last label is always the "add new" entry added by updatePicker.
     */
    public ArrayList<String> pickerLabels = new ArrayList<>();
    /**
     * False until onDrinkLogsLoaded has copied a full list. onResume and a log time change reset
     * it, so the next emission replaces the list whole instead of diffing it.
     */
    public boolean listLoaded = false;
    /**
     * Set in onCreateView when any drink log exists in the last 30 days; gates the monthly
     * achievement checks.
     */
    public boolean hasMonthData = false;
    /**
     * Same as hasMonthData but for the last 90 days; gates the Water Lord and Aqua Hero checks.
     */
    public boolean hasQuarterData = false;

    public EventBus notificationCenter;

    public AppPrefs settings;
    public ScrollView scrollView;

    public DrinkLogAdapter drinkLogAdapter;

    /**
     * Today's daily entry, with drinkTotal in millilitres and converted by mlToOunces for display
     * when not metric. It stays null until onTodayLogLoaded first runs, so addWater falls back to
     * a stored preference.
     */
    public DrinkEntry todayLog;
    public DrinkStatsViewModel drinkLogViewModel;
    public DailyLogViewModel dailyLogViewModel;
    public UserDataViewModel userDataViewModel;

    /**
     * Replaced by each addWater or showWellDoneDialog call that posts a delayed task; onPause
     * clears the callbacks of whichever handler was created last.
     */
    public Handler handler;

    public ProgressBar progressBar;
    public TextView progressText;
    public CardView drinkLogCard;
    public TextView reminderTitleText;
    public TextView reminderBodyText;
    public TextView reminderTimeText;
    public NumberPicker glassPicker;
    public AppCompatButton addButton;
    public TextView animatedProgress;

    /**
     * Backing list handed to drinkLogAdapter, so onDrinkLogsLoaded changes it in place and then
     * notifies the adapter.
     */
    public List<DrinkLog> drinkLogs;
    public AdManager adManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!settings.isProUnlockPurchased()) {
            ViewGroup adContainer = getView().findViewById(R.id.ad_container);
        }
    }

    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        // These are created on attach because onCreateView, onStart and the listeners all read
        // them afterwards.
        settings = AppPrefs.getInstance(context);
        notificationCenter = EventBus.getInstance();
        adManager = new AdManager();
        drinkLogs = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // In portrait the blue fill is sized to the screen minus the system bars. For example,
        // 1920 px - (63 + 147) gives 1710 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout blueLiquid = view.findViewById(R.id.blue_layout);

            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams params = blueLiquid.getLayoutParams();
            Context context = view.getContext();
            Activity activity = getActivity();

            // Looks up the platform status bar dimension by name; statusBarHeight stays 0 when the
            // resource is not found.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = 0;
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            // Reads the theme's action bar size; the TypedArray is recycled right after the value
            // is read.
            TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
            int actionBarHeight = (int) ta.getDimension(0, 0);
            ta.recycle();

            params.height = heightPixels - (statusBarHeight + actionBarHeight);
        }

        scrollView = view.findViewById(R.id.root_view);

        final RecyclerView recyclerView = view.findViewById(R.id.drink_log_recycler_view);
        // This layout manager refuses to scroll vertically, so the list moves only with the outer
        // ScrollView.
        recyclerView.setLayoutManager(new HomeLayoutManager(this, getContext()));
        drinkLogAdapter = new DrinkLogAdapter(drinkLogs);
        recyclerView.setAdapter(drinkLogAdapter);

        animatedProgress = view.findViewById(R.id.animated_progress);
        // Setup the quantities picker
        glassPicker = view.findViewById(R.id.picker_glass);
        glassPicker.setOnValueChangedListener(new PickerValueListener());

        ImageButton pickerLeftArrow = view.findViewById(R.id.picker_left_arrow);
        pickerLeftArrow.setOnClickListener(new PickerDecrementListener());
        ImageButton pickerRightArrow = view.findViewById(R.id.picker_right_arrow);
        pickerRightArrow.setOnClickListener(new PickerIncrementListener());


        addButton = view.findViewById(R.id.button_add);
        addButton.setOnClickListener(new AddButtonClickListener());
        AppUtils.setTooltipText(addButton, getString(R.string.tooltip_home_add_volume));

        progressText = view.findViewById(R.id.progress_text);
        // Init water progress circle
        progressBar = view.findViewById(R.id.home_circle_progress_bar);

        final LinearLayout dailyGoalLayout = view.findViewById(R.id.daily_goal_linear_layout);
        dailyGoalLayout.setOnClickListener(new DailyGoalClickListener());

        drinkLogCard = view.findViewById(R.id.drink_log_card_view);
        reminderTitleText = view.findViewById(R.id.drink_log_reminder_title);
        reminderBodyText = view.findViewById(R.id.drink_log_reminder_text);
        reminderTimeText = view.findViewById(R.id.drink_log_reminder_time);

        ImageButton button = view.findViewById(R.id.drink_log_reminder_edit);
        AppUtils.setTooltipText(button, getString(R.string.tooltip_edit_reminder));
        button.setOnClickListener(new EditReminderClickListener());

        //Get needed ViewModel
        userDataViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);
        dailyLogViewModel = new ViewModelProvider(this).get(DailyLogViewModel.class);
        drinkLogViewModel = new ViewModelProvider(this).get(DrinkStatsViewModel.class);

        // Load data
        List<Date> todayRange = AppUtils.getTodayRange();
        // Observes today's daily entries for the view's lifetime; onTodayLogLoaded runs on every
        // change.
        dailyLogViewModel.repository.getDailyLogsLiveBetween(todayRange.get(0), todayRange.get(1))
                .observe(getViewLifecycleOwner(), this::onTodayLogLoaded);
        loadDrinkLogs();
        // The picker's quantities come from user data when it exists, so the picker is rebuilt
        // whenever non-null user data arrives.
        userDataViewModel.observeUserData().observe(getViewLifecycleOwner(), userData -> {
            if (userData != null) updatePicker();
        });

        // Check achievements
        List<Date> lastDates;
        
        // Any drink log in the range starting 30 days ago turns on the month-based achievement
        // checks.
        lastDates = AppUtils.getDateRange(AppUtils.getDateDaysAgo(30));
        if (drinkLogViewModel.countLogsBetween(lastDates.get(0), lastDates.get(1)) > 0)
            hasMonthData = true;

        lastDates = AppUtils.getDateRange(AppUtils.getDateDaysAgo(90));
        if (drinkLogViewModel.countLogsBetween(lastDates.get(0), lastDates.get(1)) > 0)
            hasQuarterData = true;

        // Each character of the achievements string stands for one achievement, and '0' means it
        // is not yet unlocked. Index 4 is checked here and index 5 below.
        if (hasMonthData && settings.getAchievementsList().charAt(4) == '0') // not monthly boss
            dailyLogViewModel.getLogsBetween(AppUtils.getDateDaysAgo(30), AppUtils.getDateDaysAgo(0))
                    .observe(getViewLifecycleOwner(), this::checkMonthlyBossUnlock);
        if (hasMonthData && settings.getAchievementsList().charAt(5) == '0') // not devotion
            drinkLogViewModel.getLogsBetween(AppUtils.getDateDaysAgo(30), AppUtils.getDateDaysAgo(0))
                    .observe(getViewLifecycleOwner(), this::checkDevotionUnlock);
        // Streaks are checked over all daily entries, whether or not there is recent data.
        dailyLogViewModel.getAllLogs()
                .observe(getViewLifecycleOwner(), this::checkStreaks);
        
        // Indexes 7 and 8 can lie past a 6-character achievements string, and charAt then throws.
        // The catch pads such a string with three '0's so later reads succeed, and the check for
        // this run is skipped. Because of the &&, charAt only runs when hasQuarterData is true.
        try {
            if (hasQuarterData && settings.getAchievementsList().charAt(7) == '0') // not water lord
                dailyLogViewModel.getLogsBetween(AppUtils.getDateDaysAgo(90), AppUtils.getDateDaysAgo(0))
                        .observe(getViewLifecycleOwner(), this::checkWaterLordUnlock);
        } catch (StringIndexOutOfBoundsException e) {
            if (settings.getAchievementsList().length() == 6)
                settings.setAchievementsList(settings.getAchievementsList() + "000");
        }

        try {
            // If the block above already padded the string to 9 characters, index 8 is valid and
            // this catch does not fire.
            if (hasQuarterData && settings.getAchievementsList().charAt(8) == '0') // not aqua hero
                drinkLogViewModel.getLogsBetween(AppUtils.getDateDaysAgo(90), AppUtils.getDateDaysAgo(0))
                        .observe(getViewLifecycleOwner(), this::checkAquaHeroUnlock);
        } catch (StringIndexOutOfBoundsException e) {
            if (settings.getAchievementsList().length() == 6)
                settings.setAchievementsList(settings.getAchievementsList() + "000");
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With pro unlocked, the ad container is given zero height and made invisible on each
        // start.
        if (settings.isProUnlockPurchased()) {
            getView().findViewById(R.id.ad_container).getLayoutParams().height = 0;
            getView().findViewById(R.id.ad_container).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on the bus while in the foreground, matching the deleteObserver in onPause.
        // The picker and progress are then refreshed from the current todayLog.
        notificationCenter.addObserver(this);
        isVisible = true;
        listLoaded = false;

        updateProgress();
    }

    @Override
    public void onPause() {
        // Clearing isVisible before removing callbacks lets any delayed task that still runs see
        // that the screen has been left.
        isVisible = false;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        notificationCenter.deleteObserver(this);
        super.onPause();
    }

    public final void updatePicker() {
        // Rebuilds the labels from scratch each call, so repeated calls do not add duplicates.
        pickerLabels.clear();

        String[] quantityLabels;
        AchievementStatus userData = userDataViewModel.getUserData();

        if (userData != null) {
            // Quantities are stored as comma-separated millilitres. Empty items are skipped, so
            // "250,500," gives two labels.
            quantityLabels = userData.quantities.split(",");
        } else {
            quantityLabels = settings.getQuantities().split(",");
        }
        for (String label : quantityLabels) {
            int quantity;
            if (!label.equals("")) {
                quantity = Integer.parseInt(label);
                if (!settings.isMetric()) {
                    quantity = settings.mlToOunces(quantity);
                }
                String quantityLabel = String.format(Locale.getDefault(), "%d", quantity) + QuantityHelper.getMeasureUnitLabel(getContext(), 2);
                pickerLabels.add(quantityLabel);
            }
        }
        // The "add new" entry is always last, so the picker's range runs from 1 to the number of
        // quantities plus 1.
        pickerLabels.add(getString(R.string.add_new_button_text));

        glassPicker.setMinValue(1);
        try {
            glassPicker.setMaxValue(pickerLabels.size());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        glassPicker.setDisplayedValues(pickerLabels.toArray(new String[0]));

        // if the saved index points past the last quantity,
        // select the last entry instead
        if (pickerLabels.size() <= settings.getLastUsedQuantityIndex() + 1) {
            settings.setLastUsedQuantityIndex((pickerLabels.size() - 1));
            glassPicker.setValue(pickerLabels.size());
        } else {
            // get the last used quantity and set the picker to it
            glassPicker.setValue(pickerLabels.indexOf(pickerLabels.get(settings.getLastUsedQuantityIndex()))+1);
        }

        // AddButtonClickListener compares this text with the "add new" string to decide between
        // opening the dialog and adding water.
        addButton.setText(QuantityHelper.getQuantityLabel(getContext(), settings.getLastUsedQuantityIndex()));
    }

    public final void updateReminderUi() {
        // When reminders are off, the time is set INVISIBLE rather than GONE, so the card keeps
        // its layout space.
        if(settings.isReminderEnabled()) {
            reminderTitleText.setEnabled(true);
            reminderBodyText.setText(getString(R.string.drink_log_reminder_text_on));
            reminderBodyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time_on, 0, 0, 0);
            reminderBodyText.setEnabled(true);
            reminderTimeText.setText(AppUtils.formatTime(getContext(), settings.getNextReminderTime()));
            reminderTimeText.setVisibility(View.VISIBLE);
        } else {
            reminderTitleText.setEnabled(false);
            reminderBodyText.setText(getString(R.string.drink_log_reminder_text_off));
            reminderBodyText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time_off, 0, 0, 0);
            reminderBodyText.setEnabled(false);
            reminderTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Observes today's drink logs
     */
    public final void loadDrinkLogs() {
        List<Date> todayRange = AppUtils.getTodayRange();
        // The observer is bound to the view lifecycle, and each call registers one more observer
        // on a fresh LiveData.
        drinkLogViewModel.repository.getLogsBetween(todayRange.get(0), todayRange.get(1))
                .observe(getViewLifecycleOwner(), this::onDrinkLogsLoaded);
    }

    public final void updateProgress() {
        // update quantity picker in case it was changed while on other screens
        updatePicker();

        if (todayLog != null) {
            int quantityValue;
            if (settings.isMetric())
                quantityValue = todayLog.drinkTotal;
            else
                quantityValue = settings.mlToOunces(todayLog.drinkTotal);
            // Progress is scaled to thousandths of the goal: 750 of 2000 gives round(0.375 * 1000)
            // = 375, and intake over the goal gives more than 1000.
            int progress = (int) Math.round(quantityValue / (double) settings.getDailyDrinkTarget() * 1000);
            progressBar.setProgress(progress);
            String progressString =
                    String.format(Locale.getDefault(), "%d", quantityValue) + "/" +
                            String.format(Locale.getDefault(), "%d", settings.getDailyDrinkTarget()) + QuantityHelper.getMeasureUnitLabel(getContext(),2);
            progressText.setText(progressString);
        }
        updateReminderUi();
    }

    /**
     * Add the selected quantity to today's log; called from the add button and
     * on the add water event
     */
    public final void addWater() {

        // When the licence is not verified, there have been at least 5 verification attempts and
        // water has been added more than 10 times, this opens an activity by intent action and
        // adds nothing.
        if (!settings.isProLicenceVerified()) {
            if (settings.getLicenceVerificationAttempts() >= 5) {
                if (settings.getNumberOfTimesWaterAdded() > 10) {
                    startActivity(AppUtils.getOpenAppActionIntent(getContext(),
                            "com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED"));
                    return;
                }
            }
        }
        try {
            // The counter is increased before the limit check, so a rejected add still counts.
            settings.incrementWaterAddedCount();
            int todayWaterIntake;
            if (todayLog != null) {
                todayWaterIntake = todayLog.drinkTotal;
            } else {
                todayWaterIntake = settings.preferences.getInt("today_drink_value", 0);
            }

            // only add while today's intake is below double the goal
            if ((settings.isMetric() ? todayWaterIntake : settings.mlToOunces(todayWaterIntake)) < settings.getDailyDrinkTarget() * 2) {
                // The amount is parsed from the add-button label by splitting on the unit suffix,
                // so a label of "250" plus the unit gives parts[0] = "250".
                String sharedPrefLabel = QuantityHelper.getQuantityLabel(getContext(),settings.getLastUsedQuantityIndex());
                String[] parts = sharedPrefLabel.split(QuantityHelper.getMeasureUnitLabel(getContext(), 2));

                int addQuantity;
                if (settings.isMetric()) {
                    addQuantity = Integer.parseInt(parts[0]);
                } else {
                    // Ounces are converted back to millilitres, because logs are always stored in
                    // millilitres.
                    addQuantity = settings.ouncesToMl(Integer.parseInt(parts[0]));
                }
                DrinkLog log = new DrinkLog(new Date(), addQuantity);
                // The insert runs as an async task; the list and totals update when the observed
                // LiveData emits.
                new DrinkLogRepository.InsertDrinkLogTask(drinkLogViewModel.repository.dao).execute(new DrinkLog[]{log});

                int newWaterIntake = todayWaterIntake + addQuantity;

                // The preference is updated at once so quick controls, refreshed below, show the
                // new total.
                settings.setTodayDrinkValue(newWaterIntake);

                boolean showAddLogTooltip = settings.preferences.getBoolean("firstTimeAddedDrinkLog", true);

                int scrollingDelay = settings.isMetric() ? 1500 : 1000;

                // The first add scrolls to show the new log list; later adds may show the
                // well-done dialog instead.
                if (showAddLogTooltip) {
                    handler = new Handler();
                    handler.postDelayed(this::scrollToBottom, scrollingDelay);
                } else {
                    showWellDoneDialog(newWaterIntake);
                }

                // Sets the floating "+amount" label, which the animator in onTodayLogLoaded fades
                // and raises.
                String animatedText = "+" + String.format(Locale.getDefault(), "%d", Integer.parseInt(parts[0])) + QuantityHelper.getMeasureUnitLabel(getContext(), 2);
                animatedProgress.setText(animatedText);
                QuickControlsUpdateService.updateQuickControls(getContext());
            } else {
                Snackbar alert = Snackbar.make(getView(), getString(R.string.too_much_water_alert), 2000);
                alert.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scrolls down to the drink log and remembers that the first log was added
     */
    public void scrollToBottom() {
        // After scrolling, the first-time flag is cleared, so later adds take the well-done dialog
        // path.
        scrollView.smoothScrollTo(0, scrollView.getBottom());
        settings.preferences.edit().putBoolean("firstTimeAddedDrinkLog", false).apply();
    }

    @Override
    public void update(Observable observable, Object obj) {
        // Every bus payload is expected to be a KeyValue; the switch works on its key.
        KeyValue keyValue = (KeyValue) obj;
        switch (keyValue.key) {
            case "com.lannero.drinkwaterreminder.util.ACTION_ADD_WATER":
                addWater();
                break;
            case "com.lannero.drinkwaterreminder.util.REMINDER_STATE_CHANGED;":
                updateReminderUi();
                break;
            case "com.lannero.drinkwaterreminder.util.DRINK_LOG_DELETED": {
                DrinkLog deletedLog = (DrinkLog) keyValue.value;
                // Only the row is deleted here; the list and totals refresh through the observed
                // LiveData.
                new DrinkLogRepository.DeleteDrinkLogTask(drinkLogViewModel.repository.dao).execute(new DrinkLog[]{deletedLog});
                break;
            }
            case "com.lannero.drinkwaterreminder.util.DRINK_LOG_TIME_CHANGED": {
                DrinkLog changedLog = (DrinkLog) keyValue.value;
                new DrinkLogRepository.UpdateDrinkLogTask(drinkLogViewModel.repository.dao).execute(new DrinkLog[]{changedLog});
                // A new time can reorder the list, which the positional diff in onDrinkLogsLoaded
                // does not handle, so a full reload is forced.
                listLoaded = false;
                loadDrinkLogs();
                break;
            }
            case "com.lannero.drinkwaterreminder.util.DAILY_GOAL_CHANGED":
                updateProgress();
                break;
            case "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED":
            case "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED":
                updatePicker();
                break;
            case "com.lannero.drinkwaterreminder.util.WINDOW_FOCUS_CHANGED":
                // The one-time spotlight waits until the add button's bottom edge lies inside the
                // screen. The flag is saved before the prompt is shown, so it appears at most
                // once.
                if (!settings.preferences.getBoolean("spotlightShown", false)) {
                    int[] addButtonLocation = new int[2];
                    addButton.getLocationOnScreen(addButtonLocation);
                    int addButtonBottomY = addButtonLocation[1] + addButton.getHeight();
                    if (addButtonBottomY > 0 && addButtonBottomY < getResources().getDisplayMetrics().heightPixels) {
                        settings.preferences.edit().putBoolean("spotlightShown", true).apply();
                        // Build the prompt that highlights the add button
                        // The focal rectangle's corner radii are set to the button height.
                        float focalWidth = addButton.getHeight();
                        float focalHeight = addButton.getHeight();
                        new MaterialTapTargetPrompt.Builder(getActivity())
                                .setTarget(addButton)
                                .setPrimaryTextGravity(Gravity.CENTER_HORIZONTAL)
                                .setPromptBackground(new FullscreenPromptBackground())
                                .setBackgroundColour(getResources().getColor(R.color.black_60percent))
                                .setPrimaryText(R.string.tooltip_tap_to_log)
                                .setPromptFocal(new RectanglePromptFocal().setCornerRadius(focalWidth, focalHeight))
                                .show();
                    }
                }
                break;
        }
    }

    public void checkAquaHeroUnlock(List<DrinkLog> logs) {
        if (logs != null && logs.size() != 0) {
            // Integer division over 90 days, so 540 logs give 6 and unlock, while 539 give 5 and
            // do not.
            int logsPerDay = logs.size() / 90;
            // Unlock the Aqua Hero achievement
            if (logsPerDay >= 6)
                notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.AQUA_HERO_UNLOCKED"));
        }
    }

    public void checkDevotionUnlock(List<DrinkLog> logs) {
        if (logs != null && logs.size() != 0) {
            // Integer division over 30 days, so 120 logs give 4 and unlock, while 119 give 3 and
            // do not.
            int logsPerDay = logs.size() / 30;
            // Unlock the Devotion achievement
            if (logsPerDay >= 4)
                notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.DEVOTION_UNLOCKED"));
        }
    }

    public void checkMonthlyBossUnlock(List<DrinkEntry> logs) {
        if (logs != null && logs.size() != 0) {
            int sumLogs = 0;
            int averageSum = 0;
            for (DrinkEntry log : logs) {
                int logValue = settings.isMetric() ? log.drinkTotal : settings.mlToOunces(log.drinkTotal);
                sumLogs += logValue;
            }
            // Divides by 30 whatever the entry count, so days without entries count as zero. For
            // example, 60000 ml over 30 days gives 2000, which meets a 2000 goal.
            if (sumLogs != 0) averageSum = sumLogs / 30;
            // Unlock the Monthly Boss achievement
            if (averageSum >= settings.getDailyDrinkTarget())
                notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.MONTHLY_BOSS_UNLOCKED"));
        }
    }

    public void checkWaterLordUnlock(List<DrinkEntry> logs) {
        if (logs != null && logs.size() != 0) {
            int sumLogs = 0;
            int averageSum = 0;
            for (DrinkEntry log : logs) {
                int logValue = settings.isMetric() ? log.drinkTotal : settings.mlToOunces(log.drinkTotal);
                sumLogs += logValue;
            }
            // Same averaging as the monthly check but over 90 days, so 180000 ml gives an average
            // of 2000.
            if (sumLogs != 0) averageSum = sumLogs / 90;
            // Unlock the Water Lord achievement
            if (averageSum >= settings.getDailyDrinkTarget())
                notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.WATER_LORD_UNLOCKED"));
        }
    }

    /**
     * Walks the daily entries in list order. Each day at or above the goal extends the current
     * run, and every 10 such days in a row add one to completedTens. A day below the goal resets
     * both counters unless it is today, so an unfinished today keeps the streak.
     */
    public void checkStreaks(List<DrinkEntry> logs) {
        if (logs != null && logs.size() != 0) {
            int currentChain = 0;
            int longestChain = 0;
            int completedTens = 0;
            int streakCounter = 0;
            int logValue;

            for (DrinkEntry log : logs) {
                logValue = settings.isMetric() ? log.drinkTotal : settings.mlToOunces(log.drinkTotal);
                if (logValue >= settings.getDailyDrinkTarget()) {
                    // For example, 25 goal days in a row end with completedTens 2 and
                    // streakCounter 5.
                    streakCounter++;
                    if (streakCounter == 10) {
                        completedTens++;
                        streakCounter = 0;
                    }
                    currentChain++;
                    if (longestChain < currentChain)
                        longestChain = currentChain;
                } else if (!AppUtils.isSameDay(log.date, Calendar.getInstance().getTime())) {
                    currentChain = 0;
                    streakCounter = 0;
                }
            }
            // currentChain is the run that reaches the end of the list. Stored values are written
            // back only when one of them changed.
            AchievementStatus userData = userDataViewModel.getUserData();
            if (userData != null) {
                boolean somethingChanged = false;
                if (userData.currentLongestChain != currentChain) {
                    userData.currentLongestChain = currentChain;
                    somethingChanged = true;
                }
                if (userData.bestLongestChain != longestChain) {
                    userData.bestLongestChain = longestChain;
                    somethingChanged = true;
                }

                if (somethingChanged)
                    userDataViewModel.updateUserData(userData);

                // High Five needs a best run of at least 5 goal days; Chain Master needs five
                // completed tens.
                if (longestChain >= 5 && userData.achievements.charAt(3) == '0') {
                    notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.HIGH_FIVE_UNLOCKED"));
                }
                // Index 6 may not exist in a short achievements string; the exception then skips
                // the Chain Master check.
                try {
                    if (completedTens >= 5 && userData.achievements.charAt(6) == '0') {
                        notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.CHAIN_MASTER_UNLOCKED"));
                    }
                } catch (StringIndexOutOfBoundsException e) {
                }
            }
        }
    }

    /** Called when today's daily entry is loaded */
    public void onTodayLogLoaded(List<DrinkEntry> todayLogs) {
        // Takes the first entry in today's range. If there is none, a zero entry is created and
        // inserted so later updates have a row to change.
        todayLog = todayLogs.size() != 0 ? todayLogs.get(0) : null;

        if (todayLog == null) {
            todayLog = new DrinkEntry(new Date(), 0);
            dailyLogViewModel.insertLog(todayLog);
        }

        // Keeps the stored total in step with the entry, since addWater and quick controls read
        // the preference.
        settings.setTodayDrinkValue(todayLog.drinkTotal);

        QuickControlsUpdateService.updateQuickControls(getContext());

        int todayWaterInCurrentMeasurement = settings.isMetric() ? todayLog.drinkTotal : settings.mlToOunces(todayLog.drinkTotal);


        // First Strike unlocks once today's total, in display units, reaches the goal.
        if (settings.getAchievementsList().charAt(0) == '0' && todayWaterInCurrentMeasurement >= settings.getDailyDrinkTarget()) {
            notificationCenter.notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.FIRST_STRIKE_UNLOCKED"));
        }

        if (todayLog != null) {
            // animate progress
            int todayDrinkValuePreference = settings.preferences.getInt("last_today_drink_value", 0);

            // Values are multiplied by 10 so the integer animator gets finer steps: 230 ml
            // animates through 2300, and the displayed value divides by 10 again. It starts from
            // the previous total that onDrinkLogsLoaded saved.
            final int animationStartValue = (settings.isMetric() ? todayDrinkValuePreference : settings.mlToOunces(todayDrinkValuePreference)) * 10;
            final int animationEndValue = (settings.isMetric() ? todayLog.drinkTotal : settings.mlToOunces(todayLog.drinkTotal)) * 10;
            ValueAnimator animator = ValueAnimator.ofInt(animationStartValue, animationEndValue);
            if (settings.isMetric()) {
                animator.setInterpolator(new FastOutSlowInInterpolator());
                animator.setDuration(1000);
            } else {
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
            }
            String measurement = QuantityHelper.getMeasureUnitLabel(getContext(), 2);

            animator.addUpdateListener(animation -> {
                String current = String.format(Locale.getDefault(), "%d", (int)animation.getAnimatedValue() / 10) + "/" +
                        String.format(Locale.getDefault(), "%d", settings.getDailyDrinkTarget()) + measurement;
                progressText.setText(current);
                // Uses the same per-thousand scale as updateProgress, so the circle ends where
                // updateProgress would put it.
                int i = Math.round((int)animation.getAnimatedValue() / 10f / (float)settings.getDailyDrinkTarget() * 1000f);
                progressBar.setProgress(i);
                // delta goes from 0 to 1 over the animation, fading the floating label out while
                // it rises 90 px.
                float delta = (float) ((int)animation.getAnimatedValue() - animationStartValue) /
                        (float)(animationEndValue - animationStartValue);
                animatedProgress.setAlpha(1f - delta);
                float translation = -90f * delta;
                animatedProgress.setTranslationY(translation);
            });
            animator.start();
        }
        updateReminderUi();
    }

    public void onDrinkLogsLoaded(List<DrinkLog> todayLogs) {
        if (todayLogs != null) {
            // The total is rebuilt from the individual logs. The old total is saved first as the
            // last value so onTodayLogLoaded can animate from it.
            if (todayLog != null) {
                int sum = 0;
                for (DrinkLog log : todayLogs) {
                    sum += log.quantity;
                }
                settings.setLastTodayDrinkValue(todayLog.drinkTotal);
                todayLog.drinkTotal = sum;
                dailyLogViewModel.updateLog(todayLog);
            }

            // Replaces the list on the first load or when the count is unchanged. Afterwards both
            // lists are the same size, so the diff branches below are skipped.
            if (!listLoaded || todayLogs.size() == drinkLogs.size()) {
                drinkLogs.clear();
                drinkLogs.addAll(todayLogs);
                drinkLogAdapter.notifyDataSetChanged();

                listLoaded = true;
            }

            // The first position where the ids differ is where the new row went. If every old id
            // still matches, the new row is the last one.
            if (todayLogs.size() > drinkLogs.size()) {
                boolean found = false;
                for (int i = 0; i < drinkLogs.size(); ++i) {
                    //Check if old and new ids differ
                    if (drinkLogs.get(i).id != todayLogs.get(i).id) {
                        drinkLogs.clear();
                        drinkLogs.addAll(todayLogs);
                        // When the new row is at position 0, the old first row, now at 1, is also
                        // rebound.
                        drinkLogAdapter.notifyItemInserted(i);
                        if (i == 0 && drinkLogs.size() > 0) {
                            drinkLogAdapter.notifyItemRangeChanged(i + 1, 1);
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    drinkLogs.clear();
                    drinkLogs.addAll(todayLogs);
                    // No id differed, so the new row was appended; after the copy its position is
                    // size - 1.
                    drinkLogAdapter.notifyItemInserted(drinkLogs.size() - 1);
                }
            } else if (todayLogs.size() < drinkLogs.size()) {
                // The first differing id marks the removed position. For example, old ids [5, 7,
                // 9] against new [5, 9] differ at 1.
                boolean found = false;
                for (int i = 0; i < todayLogs.size(); ++i) {
                    if (drinkLogs.get(i).id != todayLogs.get(i).id) {
                        drinkLogs.clear();
                        drinkLogs.addAll(todayLogs);
                        drinkLogAdapter.notifyItemRemoved(i);
                        if (i == 0 && drinkLogs.size() > 0) {
                            // When position 0 was removed, the row that is now first is rebound.
                            drinkLogAdapter.notifyItemRangeChanged(i, 1);
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    drinkLogs.clear();
                    drinkLogs.addAll(todayLogs);
                    // No id differed, so the old last row was removed; its position equals the new
                    // size.
                    drinkLogAdapter.notifyItemRemoved(drinkLogs.size());
                }
            }

            if (todayLogs.size() != 0) {
                // The log card is hidden while today has no logs.
                drinkLogCard.setVisibility(View.VISIBLE);
            } else {
                drinkLogCard.setVisibility(View.GONE);
            }
        }
    }

    private class AddButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The "add new" label opens the custom quantity dialog; any other label adds that
            // amount.
            if (addButton.getText().equals(getString(R.string.add_new_button_text))) {
                if (getActivity() != null) {
                    new CustomQuantityDialog().show(getActivity().getSupportFragmentManager(), null);
                }
            } else {
                addWater();
            }
        }
    }

    public final void showWellDoneDialog(final int todayWater) {
        final MainActivity mainActivity = AppUtils.getActivity(getContext());
        // Runs only from a MainActivity context and only while rating prompts are enabled.
        if (mainActivity != null && settings.isShowRatingEnabled()) {
            int displayedTodayWater = todayWater;
            // convert from milliliters to ounces if necessary
            if (!settings.isMetric()) {
                displayedTodayWater = settings.mlToOunces(displayedTodayWater);
            }

            int displayedGoal = settings.getDailyDrinkTarget();
            int rateDialogDelayMills= settings.isMetric() ? 800 : 400;
            // A zero or negative gap means the goal is met: a 2000 goal with 2100 gives -100.
            long diff = displayedGoal - displayedTodayWater;

            boolean hit = diff <= 0;

            // The dialog is scheduled at most once ever, and the flag is set when it is scheduled
            // even if it never opens because the screen was left.
            boolean shown = settings.preferences.getBoolean("well_done_dialog", false);
            if (!shown && hit) {
                handler = new Handler();
                handler.postDelayed(() -> {
                    if ((isVisible && !mainActivity.isFinishing())) {
                        new MotivationalDialog().show(mainActivity.getSupportFragmentManager(), getString(R.string.motivational_dialog_text));
                    }
                }, rateDialogDelayMills);

                settings.preferences.edit().putBoolean("well_done_dialog", true).apply();
            }
        }
    }

    private class PickerValueListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            // save settings
            try {
                // newValue starts at 1, so it is shifted to a list index before the label and the
                // saved index are updated. Out-of-range values are ignored.
                addButton.setText(pickerLabels.get(newValue - 1));
                settings.setLastUsedQuantityIndex(newValue-1);
                QuickControlsUpdateService.updateQuickControls(getContext());
            }
            catch (IndexOutOfBoundsException e) {
            }
        }
    }

    private class PickerDecrementListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves the picker one step backward.
            glassPicker.smoothScroll(false, 1);
        }
    }

    private class PickerIncrementListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Moves the picker one step forward.
            glassPicker.smoothScroll(true, 1);
        }
    }

    private class DailyGoalClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                new DailyGoalDialog().show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }

    private class EditReminderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only posts an event; another bus observer reacts to it.
            EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util.EDIT_REMINDER_CLICKED"));
        }
    }

}
