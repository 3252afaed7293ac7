/*
 * Edits the daily drinking target. The dialog prefills the current target, checks the typed value
 * against unit-dependent limits, stores it in millilitres through AppPrefs and posts
 * DAILY_GOAL_CHANGED on the EventBus. The save button and keyboard Done both call submitDailyGoal,
 * which needs the goalEditText and settings assigned in onCreateDialog. Only a valid entry closes
 * the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.events.KeyValue;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class DailyGoalDialog extends AppCompatDialogFragment {

    public EditText goalEditText;
    public AppPrefs settings;
    /**
     * Static, so it is shared by every instance. Within this class it is only ever set to false,
     * by save, cancel and Done.
     */
    public static boolean goalFieldFocused;

    public class DailyGoalSaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The field keeps its text after a rejected submit, so the entry can be corrected in
            // place.
            submitDailyGoal(DailyGoalDialog.this, v);
            goalFieldFocused = false;
        }
    }

    public class DailyGoalCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goalFieldFocused = false;
            dismiss();
        }
    }

    public class DailyGoalEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitDailyGoal(DailyGoalDialog.this, v);
                goalFieldFocused = false;
            }
            // Every editor action is reported as handled; only Done triggers a submit.
            return true;
        }
    }

    /**
     * "abc" has no digit and shows value_not_written_error. "2a" has a digit but fails the parse,
     * and it shows value_exceeded_allowed_number_error, as do numbers outside the limits.
     */
    public static void submitDailyGoal(DailyGoalDialog dialog, View v) {
        boolean isNumber = false;
        String drinkGoal = dialog.goalEditText.getText().toString();
        if (drinkGoal != null && !drinkGoal.isEmpty()) {
            char[] stringChars = drinkGoal.toCharArray();
            for (char drinkGoalChar : stringChars) {
                isNumber = Character.isDigit(drinkGoalChar);
                if (isNumber) {
                    break;
                }
            }
        }

        boolean areWithinLimits = true;

        if (isNumber) {
            try {
                int drinkGoalValue = Integer.parseInt(dialog.goalEditText.getText().toString());

                // Metric goals must be 10 to 15000 inclusive, so 2000 passes and 20000 is
                // rejected. Imperial goals run from 1 up to 15000 ml converted with mlToOunces.
                int lowerLimit = dialog.settings.isMetric() ? 10 : 1;
                int upperLimit = !dialog.settings.isMetric() ? dialog.settings.mlToOunces(15000) :
                        15000;

                if (drinkGoalValue < lowerLimit || drinkGoalValue > upperLimit) {
                    areWithinLimits = false;
                }

                if (areWithinLimits) {
                    int newDrinkGoal = Integer.parseInt(dialog.goalEditText.getText().toString());
                    // Imperial input is converted back with ouncesToMl, so setDrinkTarget always
                    // receives millilitres, the unit the metric branch passes straight through.
                    if (!dialog.settings.isMetric()) {
                        newDrinkGoal = dialog.settings.ouncesToMl(newDrinkGoal);
                    }
                    dialog.settings.setDrinkTarget(newDrinkGoal);

                    // Posted after the target is stored, so observers reading AppPrefs see the new
                    // value.
                    EventBus.getInstance().notifyObservers(new KeyValue(
                            "com.lannero.drinkwaterreminder.util.DAILY_GOAL_CHANGED"
                    ));

                    dialog.dismiss();

                } else {
                    //number is not within limits
                    Snackbar.make(v,
                            dialog.getString(R.string.value_exceeded_allowed_number_error),
                            1500).show();
                }
            } catch (NumberFormatException numberFormatException) {
                Snackbar.make(v,
                        dialog.getString(R.string.value_exceeded_allowed_number_error),
                        1500).show();
            }
        } else {
            Snackbar.make(v,
                    dialog.getString(R.string.value_not_written_error),
                    1500).show();
        }
    }


    /**
     * Adds nothing beyond the default dismissal handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_daily_goal, null);
        settings = AppPrefs.getInstance(getContext());

        (dialogLayout.findViewById(R.id.button_positive)).setOnClickListener(new DailyGoalSaveListener());
        (dialogLayout.findViewById(R.id.button_negative)).setOnClickListener(new DailyGoalCancelListener());

        TextView dialogMeasureUnitTextView =
                dialogLayout.findViewById(R.id.daily_goal_measure_unit_text);
        dialogMeasureUnitTextView.setText(QuantityHelper.getMeasureUnitLabel(getContext(), 2));

        TextView dailyGoalTextView1 = dialogLayout.findViewById(R.id.daily_goal_text1);
        // The intro sentence reads getDailyGoal, formats it in the default locale and appends the
        // unit label set on the view above.
        dailyGoalTextView1.setText(getString(R.string.dialog_daily_goal_text1) +
                " " + String.format(Locale.getDefault(), "%d", settings.getDailyGoal()) +
                dialogMeasureUnitTextView.getText() + ".");

        goalEditText = dialogLayout.findViewById(R.id.daily_goal_edit_text);
        // Prefilled with the current target, so pressing save without edits still runs the full
        // validate, store and notify path.
        goalEditText.setText(String.format(Locale.getDefault(), "%d", settings.getDailyDrinkTarget()));

        goalEditText.setOnEditorActionListener(new DailyGoalEditorActionListener());
        // Puts the cursor after the prefilled digits, so typing appends instead of inserting at
        // the start.
        goalEditText.setSelection(goalEditText.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // use the inflated layout as the dialog's custom view
        builder.setView(dialogLayout);

        return builder.create();
    }
}
