/*
 * Lets the user overwrite the total drink amount recorded for one past day. selectedDate starts at
 * AppUtils.getDateDaysAgo(1) and is moved by the arrows or by a date picker bounded by the
 * first-enter time and that same day. Each move ends in updateDateLabel, which sets the label and
 * arrow visibility and calls refreshIntake. refreshIntake loads that day's log from the view
 * model's repository into the edit field, in ounces when the settings are not metric. Save
 * validates the typed number, converts it to ml, then updates the loaded log or inserts a new one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AppPrefs;
import app.backup.QuantityHelper;
import app.data.local.DailyLogViewModel;
import app.events.DrinkEntry;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides a dialog window for the user to rewrite the total intake of a chosen day
 */
public class RewriteIntakeDialog extends AppCompatDialogFragment {

    public TextView dateText;
    public ImageView leftArrow;
    public ImageView rightArrow;

    public Calendar selectedDate;

    public EditText quantityEdit;
    public AppPrefs settings;

    /**
     * The log of the selected day, or null when the repository has none; at save time it decides
     * between update and insert.
     */
    public DrinkEntry currentIntake;

    public static boolean isRewriteDialogShown;

    public DailyLogViewModel viewModel;


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = AppPrefs.getInstance(getContext());

        // Initialize custom view
        View rewriteIntakeDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rewrite_intake, null);
        // Initialize UI elements
        Button saveButton = rewriteIntakeDialogView.findViewById(R.id.button_positive);
        saveButton.setOnClickListener(new SaveListener());
        Button cancelButton = rewriteIntakeDialogView.findViewById(R.id.button_negative);
        cancelButton.setOnClickListener(new CancelListener());

        leftArrow = rewriteIntakeDialogView.findViewById(R.id.rewrite_intake_left_arrow);
        leftArrow.setOnClickListener(new PreviousDayListener());
        rightArrow = rewriteIntakeDialogView.findViewById(R.id.rewrite_intake_right_arrow);
        rightArrow.setOnClickListener(new NextDayListener());

        dateText = rewriteIntakeDialogView.findViewById(R.id.rewrite_intake_date_text);

        dateText.setOnClickListener(new DatePickListener());
        quantityEdit = rewriteIntakeDialogView.findViewById(R.id.rewrite_intake_quantity_edit_text);

        TextView measureUnitText = rewriteIntakeDialogView.findViewById(R.id.rewrite_intake_measure_unit_text);

        // Scoped to this fragment, so the view model lives as long as this dialog fragment.
        viewModel = new ViewModelProvider(this).get(DailyLogViewModel.class);
        // Starts on the day given by AppUtils.getDateDaysAgo(1), which is also the latest day
        // the arrows and the date picker allow.
        selectedDate = Calendar.getInstance();
        selectedDate.setTime(AppUtils.getDateDaysAgo(1));

        refreshIntake();

        // The unit label comes from QuantityHelper with argument 2; it does not change when the
        // day changes.
        measureUnitText.setText(QuantityHelper.getMeasureUnitLabel(getContext(), 2));
        updateDateLabel();
        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rewriteIntakeDialogView);

        return builder.create();
    }

    public class NextDayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Moves forward only while the selected day differs from the latest allowed day; the
            // label and intake are refreshed either way.
            if (!AppUtils.isSameDay(selectedDate.getTime(), AppUtils.getDateDaysAgo(1))) {
                selectedDate.add(Calendar.DATE, 1);
            }
            updateDateLabel();
        }
    }

    public class PreviousDayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Steps back without a check of its own; the lower bound relies on updateDateLabel
            // hiding the left arrow on the first-enter day.
            selectedDate.add(Calendar.DATE, -1);
            updateDateLabel();
        }
    }

    public class DatePickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    (view1, year, monthOfYear, dayOfMonth) -> {
                        // Calendar.set keeps the current time of day, and the picker's monthOfYear
                        // is 0-based, matching Calendar's months.
                        selectedDate.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM", Locale.getDefault());
                        String label = sdf.format(selectedDate.getTime()) + " " +
                                String.format(Locale.getDefault(), "%02d", dayOfMonth);
                        dateText.setText(label);
                        updateDateLabel();
                    },
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE)
            );

            // Latest selectable day
            Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(AppUtils.getDateDaysAgo(1));
            datePickerDialog.setMaxDate(maxDate);

            // Earliest selectable day
            Calendar minDate = Calendar.getInstance();
            // The earliest selectable day is the day of the stored first-enter time.
            minDate.setTimeInMillis(settings.getFirstEnterTime());
            datePickerDialog.setMinDate(minDate);

            //Theme and design
            datePickerDialog.setThemeDark(AppUtils.isDarkTheme(v.getContext()));

            // Shown through the hosting activity's fragment manager, resolved from the clicked
            // view's context.
            datePickerDialog.show(AppUtils.getActivity(v.getContext()).getSupportFragmentManager(), "DatePickerDialog");
        }
    }

    public final void updateDateLabel() {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM", Locale.getDefault());
        String label = sdf.format(selectedDate.getTime()) + " " +
                String.format(Locale.getDefault(), "%02d", selectedDate.get(Calendar.DAY_OF_MONTH));
        dateText.setText(label);

        // INVISIBLE rather than GONE keeps the arrow's space, so the label does not shift when the
        // arrow hides.
        if (!AppUtils.isSameDay(selectedDate.getTime(), AppUtils.getDateDaysAgo(1))) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }

        Calendar firstEnterCalendar = Calendar.getInstance();
        firstEnterCalendar.setTimeInMillis(settings.getFirstEnterTime());
        // Compared by calendar day, so the left arrow hides on the first-enter day whatever time
        // that entry was made.
        if (AppUtils.isSameDay(selectedDate.getTime(), firstEnterCalendar.getTime())) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }

        refreshIntake();

    }

    public final void refreshIntake() {
        // The first two dates of the range are passed as the lower and upper bounds of the query
        // for the selected day.
        List<Date> datesRange = AppUtils.getDateRange(selectedDate.getTime());
        currentIntake = viewModel.repository.getDailyLogBetween(datesRange.get(0), datesRange.get(1));
        // A log whose total is 0 is shown the same way as a missing log: the field reads 0.
        if (currentIntake != null && currentIntake.drinkTotal != 0) {
            if (settings.isMetric()) {
                quantityEdit.setText(String.format(Locale.getDefault(), "%d", currentIntake.drinkTotal));
            } else {
                quantityEdit.setText(String.format(Locale.getDefault(), "%d", settings.mlToOunces(currentIntake.drinkTotal)));
            }
        } else {
            quantityEdit.setText(String.format(Locale.getDefault(),"%d", 0));
        }
        // Puts the cursor after the loaded number so typing appends to it.
        quantityEdit.setSelection(quantityEdit.getText().length());
    }


    /**
     * Saves the entered intake for the selected day if validation passes
     * and dismisses the dialog window
     */
    public class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // digit becomes true if any character is a digit. For example "12a" passes here but
            // fails parsing and reaches the catch branch, and "-5" parses to -5 and is rejected by
            // the range check.
            boolean digit = false;
            String text = quantityEdit.getText().toString();
            if (text != null && !text.isEmpty()) {
                for (char c : text.toCharArray()) {
                    digit = Character.isDigit(c);
                    if (digit) {
                        break;
                    }
                }
            }

            if (digit) {
                try {
                    int value = Integer.parseInt(quantityEdit.getText().toString());
                    // The limit is compared with the number as typed, so the goal is taken in the
                    // same unit. With a goal of 2000, values 0 to 4000 are accepted.
                    int maxAccepted = settings.getDailyDrinkTarget() * 2;
                    if (value < 0 || value > maxAccepted) {
                        Snackbar snackbar = Snackbar.make(view, getString(R.string.value_exceeded_allowed_number_error),
                                1500);
                        snackbar.show();
                    } else {
                        if (!settings.isMetric()) {
                            // Converted only after the range check, so the limit is applied in the
                            // unit the user typed and the stored value is always ml.
                            value = settings.ouncesToMl(value);
                        }
                        if (currentIntake != null) {
                            currentIntake.drinkTotal = value;
                            viewModel.updateLog(currentIntake);
                        } else {
                            // A new entry is dated with selectedDate's full time, not just its
                            // day.
                            currentIntake = new DrinkEntry(selectedDate.getTime(), value);
                            viewModel.insertLog(currentIntake);
                        }

                        dismiss();
                    }
                } catch (NumberFormatException e) {
                    Snackbar snackbar = Snackbar.make(view, getString(R.string.value_exceeded_allowed_number_error),
                            1500);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar.make(view, getString(R.string.value_not_written_error),
                        1500);
                snackbar.show();
            }
            // Cleared even when validation fails and the dialog stays open for a retry.
            isRewriteDialogShown = false;
        }
    }

    /**
     * Dismisses the dialog window without changes when negative button clicked
     */
    public class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isRewriteDialogShown = false;
            dismiss();
        }

    }
}
