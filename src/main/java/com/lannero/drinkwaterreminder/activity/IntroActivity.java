/*
 * A first-run setup screen that collects gender, body weight, weight unit and the reminder start
 * and end times, writing each choice to AppPrefs as soon as it changes. onCreate wires up the
 * pickers and buttons and sets the unit from the device country, and onStart highlights the stored
 * gender. The nested listeners share the activity's settings and pickers: changing the unit
 * rebuilds the weight range, and changing the weight stores grams. Apply saves preferences,
 * recomputes the drink target, stores a user-data row through the view model's repository and
 * closes the screen.
 */
package com.lannero.drinkwaterreminder.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.data.local.UserDataRepository;
import app.data.local.UserDataViewModel;
import app.events.AchievementStatus;
import app.common.EventUtils;
import app.util.AppUtils;

import com.shawnlin.numberpicker.NumberPicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class IntroActivity extends AppCompatActivity {

    public UserDataViewModel viewModel;

    public AppPrefs settings;

    public NumberPicker weightPicker;
    public NumberPicker unitPicker;
    public TextView startTimeView;
    public TextView endTimeView;
    public AppCompatButton applyButton;
    public AppCompatButton[] genderButtons;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen, and finishAffinity also closes the activities below it that
        // share its affinity, so back leaves the app instead of returning to the screen behind the
        // intro.
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = AppPrefs.getInstance(this.getApplicationContext());

        viewModel = new ViewModelProvider(this)
                .get(UserDataViewModel.class);

        setContentView(R.layout.activity_intro);

        // On KitKat only the translucent status flag applies. From Lollipop the next block clears
        // it again and uses layout flags with a transparent status bar, so on both the content
        // draws under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            findViewById(R.id.root_view).setFitsSystemWindows(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The array index matches the stored gender value, with 0 for male and 1 for female, as
        // GenderClickListener sets them. Each button's tag holds whether it is the selected one.
        genderButtons = new AppCompatButton[] {
                findViewById(R.id.button_male),
                findViewById(R.id.button_female)
        };
        for (int i = 0; i < genderButtons.length; i++) {
            genderButtons[i].setOnClickListener(new GenderClickListener());
            // Both buttons start unselected; onStart marks the stored gender through
            // refreshGenderButtons.
            genderButtons[i].setTag(false);
        }
        String[] pickerDisplayedValues = new String[] {getString(R.string.weight_kg), getString(R.string.weight_lbs)};

        this.unitPicker = findViewById(R.id.picker_measure_unit);
        this.unitPicker.setOnValueChangedListener(new UnitChangeListener());
        // Value 1 shows the first displayed string (kg) and 2 the second (lbs), matching the
        // values getLocaleUnit returns.
        this.unitPicker.setMinValue(1);
        this.unitPicker.setMaxValue(2);
        this.unitPicker.setDisplayedValues(pickerDisplayedValues);
        this.unitPicker.setValue(getLocaleUnit());
        // The stored units are reset from the device country each time this screen is created; for
        // example, country US gives 2 and "lbs, fl oz".
        if (getLocaleUnit() == 1) { // the mobile's locale uses metric system
            settings.setMeasureUnits("kg, ml");
        } else if (getLocaleUnit() == 2) { // the mobile's locale uses imperial system
            settings.setMeasureUnits("lbs, fl oz");
        }
        this.weightPicker = findViewById(R.id.picker_weight_number);
        // Pads to two digits, so 9 shows as 09.
        this.weightPicker.setFormatter(i -> String.format(Locale.getDefault(), "%02d", i));
        // The range is 10 to 300 kg, or the same 10000 and 300000 grams converted to pounds by
        // gramsToPounds when the units are not metric.
        int minDisplayedWeight = 10;
        if (!settings.isMetric()) {
            minDisplayedWeight = settings.gramsToPounds(10*1000);
        }
        int maxDisplayedWeight = 300;
        if (!settings.isMetric()) {
            maxDisplayedWeight = settings.gramsToPounds(300*1000);
        }
        this.weightPicker.setMinValue(minDisplayedWeight);
        this.weightPicker.setMaxValue(maxDisplayedWeight);
        this.weightPicker.setOnValueChangedListener(new WeightChangeListener());
        // The bounds are set before the value, so the stored weight is applied against the range
        // for the current unit.
        this.weightPicker.setValue(settings.getWeight());

        this.startTimeView = findViewById(R.id.reminder_start_time);
        this.startTimeView.setText(AppUtils.formatTime(this, settings.getReminderStartTime()));
        AppUtils.setTooltipText(startTimeView, getString(R.string.tooltip_intro_reminder_start_time));
        this.startTimeView.setOnClickListener(new StartTimeClickListener());
        this.endTimeView = findViewById(R.id.reminder_end_time);
        this.endTimeView.setText(AppUtils.formatTime(this, settings.getReminderEndTime()));
        AppUtils.setTooltipText(endTimeView, getString(R.string.tooltip_intro_reminder_end_time));
        this.endTimeView.setOnClickListener(new EndTimeClickListener());
        this.applyButton = findViewById(R.id.intro_apply_button);
        applyButton.setOnClickListener(new ApplyClickListener());

        TextView policyView = findViewById(R.id.privacy_policy);
        policyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the highlighted button reflects the stored gender even
        // after the user returns to this screen.
        refreshGenderButtons();
    }

    /**
     * Returns 2 (imperial, shown as lbs) for the country codes US, LR and MM, and 1 (metric) for
     * every other country.
     */
    public final int getLocaleUnit() {
        String countryCode = Locale.getDefault().getCountry();
        // countries using the imperial system
        if ("US".equals(countryCode)) {
            return 2;
        }
        if ("LR".equals(countryCode)) {
            return 2;
        }
        if ("MM".equals(countryCode)) {
            return 2;
        }
        // else metric
        return 1;
    }

    public void refreshGenderButtons() {
        for (final AppCompatButton genderButton : genderButtons) {
            genderButton.setTag(false);
        }
        // settings.getGender() must be 0 or 1, because it indexes the two-element array directly.
        genderButtons[settings.getGender()].setTag(true);
        for (int i = 0; i < genderButtons.length; i++) {
            // Unselected buttons are dimmed to 30% opacity and the selected one is restored to
            // full opacity.
            genderButtons[i].setAlpha(0.3f);
        }
        genderButtons[settings.getGender()].setAlpha(1.0f);
    }

    public class GenderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            v.clearAnimation();
            AppPrefs settings = AppPrefs.getInstance(v.getContext());
            // Acts only when the tapped button is not already selected, so tapping the highlighted
            // one stores nothing.
            if (v.getTag().equals(false)) {
                final int id = v.getId();
                if (id == R.id.button_male) {
                    settings.setGender(0);
                } else if (id == R.id.button_female) {
                    settings.setGender(1);
                }
                refreshGenderButtons();
            }
            for (final AppCompatButton genderButton : genderButtons) {
                genderButton.setTag(false);
            }
            // Leaves the tapped button as the only one tagged selected, even when no gender change
            // was saved.
            v.setTag(true);
        }
    }

    public class StartTimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog opens at the stored start time and uses 24-hour mode when the device
            // does; the chosen seconds are ignored.
            TimePickerDialog.newInstance(
                    (view, hourOfDay, minute, second) -> {
                        startTimeView.setText(AppUtils.formatTime(IntroActivity.this.getBaseContext(), hourOfDay, minute));
                        // The label and the stored start time change only when the user confirms a
                        // time in the dialog.
                        settings.setReminderStartTime(hourOfDay, minute);
                    },
                    settings.getReminderStartTime().get(Calendar.HOUR_OF_DAY),
                    settings.getReminderStartTime().get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(v.getContext())
            ).show(IntroActivity.this.getSupportFragmentManager(), "TimePickerDialogStartTime");
        }
    }

    public class EndTimeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Follows the same flow as the start time, but reads the stored end time and uses its
            // own fragment tag.
            TimePickerDialog.newInstance(
                    (view, hourOfDay, minute, second) -> {
                        endTimeView.setText(AppUtils.formatTime(IntroActivity.this.getBaseContext(), hourOfDay, minute));
                        settings.setReminderEndTime(hourOfDay, minute);
                    },
                    settings.getReminderEndTime().get(Calendar.HOUR_OF_DAY),
                    settings.getReminderEndTime().get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(v.getContext())
            ).show(IntroActivity.this.getSupportFragmentManager(), "TimePickerDialogEndTime");
        }
    }

    public class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppUtils.savePreferences(IntroActivity.this.getBaseContext());
            settings.updateDrinkTarget();

            // Formats the time as zero-padded HH:mm; for example, 7 hours and 5 minutes gives
            // "07:05". The end time uses the same format.
            String startTime = String.format(
                    Locale.getDefault(), "%02d", settings.getReminderStartTime().get(Calendar.HOUR_OF_DAY))
                    + ":" +
                    String.format(Locale.getDefault(), "%02d", settings.getReminderStartTime().get(Calendar.MINUTE)
            );
            String endTime = String.format(
                    Locale.getDefault(), "%02d", settings.getReminderEndTime().get(Calendar.HOUR_OF_DAY))
                    + ":" +
                    String.format(Locale.getDefault(), "%02d", settings.getReminderEndTime().get(Calendar.MINUTE)
            );

            // The row takes its values from settings as they stand now, while the two zeros and
            // the comma-separated string are the same for every new row.
            AchievementStatus userData = new AchievementStatus(
                    settings.getGender(),
                    settings.getWeight(),
                    settings.getMeasureUnits(),
                    startTime,
                    endTime,
                    settings.getAchievementsList(),
                    0,
                    0,
                    "100,200,300,400,500");

            UserDataRepository repository = viewModel.repository;
            // Inserts through the repository's dao in a task, passing the single row as a
            // one-element array.
            new UserDataRepository.InsertUserDataTask(repository.dao)
                    .execute(new AchievementStatus[] {userData});
            EventUtils.putBoolean(settings.preferences, "introShown", false);

            // finish closes only this screen, unlike back, which also calls finishAffinity.
            IntroActivity.this.finish();
        }
    }

    public class WeightChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The bounds are recomputed on every change, as in onCreate, so they follow the
            // current unit.
            int minDisplayedWeight = 10; // min weight 10Kg
            if (!settings.isMetric()) {
                minDisplayedWeight = settings.gramsToPounds(10*1000);
            }
            int maxDisplayedWeight = 300; // max weight 300Kg
            if (!settings.isMetric()) {
                maxDisplayedWeight = settings.gramsToPounds(300*1000);
            }
            weightPicker.setMinValue(minDisplayedWeight);
            weightPicker.setMaxValue(maxDisplayedWeight);
            // the weight is stored in grams
            if (settings.isMetric()) {
                // For example, 70 in kg mode stores 70000 grams.
                EventUtils.putInt(settings.preferences, "weight_value", newVal * 1000);
            } else {
                // One pound is 453.592 grams, rounded to a whole number; for example, 150 lbs
                // gives 68038.8, stored as 68039.
                EventUtils.putInt(settings.preferences, "weight_value", Math.round(newVal * 453.592f));

            }
        }

    }

    public class UnitChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldUnitVal, int newUnitVal) {
            // Only a real switch between the two values changes the stored units; any other pair
            // leaves them as they are.
            if (oldUnitVal == 1 && newUnitVal == 2) { // the selected unit was kg => switch to lbs
                settings.setMeasureUnits("lbs, fl oz");
            } else if (oldUnitVal == 2 && newUnitVal == 1) { // the selected unit was lbs => switch to kg
                settings.setMeasureUnits("kg, ml");
            }
            int minDisplayedWeight = 10; // min weight 10Kg
            if (!settings.isMetric()) {
                minDisplayedWeight = settings.gramsToPounds(10*1000);
            }
            int maxDisplayedWeight = 300; // max weight 300Kg
            if (!settings.isMetric()) {
                maxDisplayedWeight = settings.gramsToPounds(300*1000);
            }
            weightPicker.setMinValue(minDisplayedWeight);
            weightPicker.setMaxValue(maxDisplayedWeight);
            // The stored weight is read back from settings after the unit change and shown against
            // the new range.
            weightPicker.setValue(settings.getWeight());
        }

    }

}
