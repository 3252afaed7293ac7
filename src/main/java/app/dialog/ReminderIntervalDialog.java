/*
 * Lets the user choose a reminder interval as hours plus minutes in ten-minute steps, using two
 * number pickers seeded from stored preferences. The change listeners keep the hours, minutes and
 * minuteIndex fields in step with the pickers. Any change that would make both parts zero is
 * rolled back and a snackbar is shown, so a 0h 00m interval can never be saved. Save writes the
 * picker index, minutes and hours, then the total in minutes, sends an event and dismisses. Cancel
 * only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.common.EventUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.Locale;

/**
 * Provides a dialog window with number pickers for the user to set the reminder interval in the settings
 */
public class ReminderIntervalDialog extends AppCompatDialogFragment {


    public NumberPicker hoursPicker;
    public NumberPicker minutesPicker;


    public int hours;
    public int minutes;
    /**
     * The minutes picker's 1-based position, saved alongside the minutes so the picker can be
     * restored to the same row.
     */
    public int minuteIndex;

    public static boolean isIntervalDialogShown;

    public AppPrefs settings;


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = AppPrefs.getInstance(getContext());

        // Initialize custom view
        View intervalDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_reminder_interval, null);
        // Initialize UI elements
        Button saveButton = intervalDialogView.findViewById(R.id.button_positive);
        saveButton.setOnClickListener(new SaveListener());
        Button cancelButton = intervalDialogView.findViewById(R.id.button_negative);
        cancelButton.setOnClickListener(new CancelListener());

        hoursPicker = intervalDialogView.findViewById(R.id.picker_hours);
        hoursPicker.setOnValueChangedListener(new HoursChangeListener());
        hoursPicker.setValue(settings.getReminderIntervalHours());
        hours = hoursPicker.getValue();

        // The minutes picker shows steps of ten minutes, its value is an index starting at 1
        int[] minuteValues = {0, 10, 20, 30, 40, 50};
        String[] minutesDisplayedValues = new String[minuteValues.length];
        for (int i = 0; i < minuteValues.length; i++) {
            minutesDisplayedValues[i] =
                    String.format(Locale.getDefault(), "%02d", minuteValues[i]);
        }

        minutesPicker = intervalDialogView.findViewById(R.id.picker_minutes);
        minutesPicker.setOnValueChangedListener(new MinutesChangeListener());
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(minutesDisplayedValues.length);
        minutesPicker.setDisplayedValues(minutesDisplayedValues);
        // With no stored index the default is 4, which indexToMinutes maps to 30 minutes.
        minuteIndex = settings.preferences.getInt("reminder_interval_minutes_picker_index", 4);
        minutesPicker.setValue(minuteIndex);
        // Reads the value back so the fields match what the picker actually shows after setValue.
        minuteIndex = minutesPicker.getValue();
        minutes = indexToMinutes(minuteIndex);

        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(intervalDialogView);

        return builder.create();
    }

    public class HoursChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Example: with minutes at 0, moving hours from 1 to 0 sets the picker back to 1,
            // keeps hours at 1 and shows the alert for 1500 ms.
            if (newVal == 0 && minutes == 0) {
                hoursPicker.setValue(oldVal);
                hours = oldVal;
                Snackbar snackbar = Snackbar.make(picker.getRootView(), getString(R.string.reminder_interval_alert),
                        1500);
                snackbar.show();
                return;
            }
            hours = newVal;
        }
    }

    /**
     * Maps picker indices 1 to 6 onto 0, 10, 20, 30, 40 and 50 minutes. Index 4 and any index
     * outside 1 to 6 (for example 7) fall to the default of 30.
     */
    public final int indexToMinutes(int index) {
        switch (index) {
            case 1:
                return 0;
            case 2:
                return 10;
            case 3:
                return 20;
            case 5:
                return 40;
            case 6:
                return 50;
            default:
                return 30;
        }
    }



    public class MinutesChangeListener implements NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Mirrors the hours check: with hours at 0, choosing index 1 (0 minutes) restores
            // oldVal in both the fields and the picker.
            int minuteValue = indexToMinutes(picker.getValue());
            if (minuteValue == 0 && hours == 0) {
                minutes = indexToMinutes(oldVal);
                minuteIndex = oldVal;
                minutesPicker.setValue(oldVal);
                Snackbar snackbar = Snackbar.make(picker.getRootView(), getString(R.string.reminder_interval_alert),
                        1500);
                snackbar.show();
                return;
            }
            minutes = minuteValue;
            minuteIndex = newVal;
        }
    }

    public class SaveListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {

            isIntervalDialogShown = false;

            // Save the picker state to shared preferences
            EventUtils.putInt(settings.preferences, "reminder_interval_minutes_picker_index", minuteIndex);
            EventUtils.putInt(settings.preferences, "reminder_interval_minutes", minutes);
            // The total below is computed through the settings getters, so it depends on them
            // returning the values just stored. For example, 1 hour and index 5 gives 60 + 40 =
            // 100.
            EventUtils.putInt(settings.preferences, "reminder_interval_hours", hours);


            // Total interval in minutes
            settings.preferences.edit().putInt("reminder_interval", settings.getReminderIntervalHours() * 60 +
                    settings.getReminderIntervalMinutes()).apply();
            // Sent only after every preference write, so receivers see the new interval.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.REMINDER_INTERVAL_SET", EventBus.getInstance());

            dismiss();
        }

    }

    public class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isIntervalDialogShown = false;
            dismiss();
        }

    }

}
