/*
 * Lets the user type a whole-number body weight in the current units, validates it and stores it
 * in grams. The save button and the keyboard Done action both call the static saveWeight, which
 * requires a non-empty all-digit string, parses it and checks the range. For a changed value it
 * writes grams to preferences, updates the drink target, notifies EventBus observers and updates
 * the view model's user data, then dismisses. Invalid input shows a Snackbar and leaves the dialog
 * open. The static weightDialogShowing flag is raised in onCreateDialog and onStart, lowered on
 * save, cancel, stop and dismiss, and gates the keyboard handling in onFocusChange.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AppPrefs;
import app.backup.QuantityHelper;
import app.data.local.UserDataViewModel;
import app.events.AchievementStatus;
import app.events.KeyValue;
import app.backup.EventBus;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

public class WeightChooserDialog extends AppCompatDialogFragment {

    // SaveListener ------------------------------------------------------------------------------
    public class WeightSaveListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //Do the entire save thing
            WeightChooserDialog.saveWeight(WeightChooserDialog.this, view);

            WeightChooserDialog.weightDialogShowing = false;
        }
    }

    /**
     * Static helper; target must already have weightEditText, preferences and settingsViewModel
     * bound by onCreateDialog, and view anchors any Snackbar.
     */
    public static void saveWeight(WeightChooserDialog target, View view) {

        String weightText = target.weightEditText.getText().toString();

        boolean onlyDigits = false;

        if (weightText == null || weightText.isEmpty()) {

            onlyDigits = false;

        } else {

            // Each character overwrites onlyDigits and the loop stops at the first non-digit, so
            // the flag ends true only when every character is a digit: "72" passes, while "7.5"
            // and "-3" fail.
            for (char c: weightText.toCharArray()) {
                onlyDigits = Character.isDigit(c);
                if (!onlyDigits) {
                    break;
                }
            }
        }

        if (onlyDigits) {

            try {

                // A digit-only string can still exceed int range, for example "99999999999", which
                // throws NumberFormatException and lands in the catch below.
                int weight = Integer.parseInt(
                        target.weightEditText.getText().toString()
                );

                // Bounds are in the displayed unit: 10 and 300 when metric, otherwise the pound
                // equivalents of 10000 g and 300000 g from gramsToPounds. The lower bound is
                // exclusive and the upper inclusive: in metric 10 is rejected, 11 and 300 are
                // accepted, and 301 is rejected.
                int minWeight = 10;
                int maxWeight = 300;
                if (!target.preferences.isMetric()) {
                    minWeight = target.preferences.gramsToPounds(10000);
                    maxWeight = target.preferences.gramsToPounds(300000);
                }

                //The maximum weight is 300 kg
                //The weight has to be above 10 kg
                if (weight <= minWeight || weight > maxWeight) {

                    Snackbar.make(
                            view,
                            target.getString(R.string.value_exceeded_allowed_number_error),
                            1500
                    ).show();

                    // Returning here skips dismiss, so the dialog stays open for another try.
                    return;
                }
                // A value equal to getWeight() writes nothing, but the dialog still closes below.
                if (weight != target.preferences.getWeight()) {
                    int savedWeight;
                    if (target.preferences.isMetric()) {
                        // Converts to grams: metric 70 becomes 70000; imperial 154 becomes
                        // round(154 × 453.592 = 69853.168) = 69853.
                        savedWeight = weight * 1000;
                    } else {
                        savedWeight = Math.round(weight * 453.592F);
                    }
                    // Writes under "weight_value" directly through the underlying preferences
                    // object, before updateDrinkTarget and the change event run.
                    target.preferences.preferences.edit().putInt("weight_value", savedWeight).apply();

                    target.preferences.updateDrinkTarget();

                    //Notify observers that the weight changed
                    EventBus.getInstance().notifyObservers(
                            new KeyValue("com.lannero.drinkwaterreminder.util.SETTINGS_WEIGHT_STATE_CHANGED")
                    );

                    //Update the UserData
                    AchievementStatus userData = target.settingsViewModel.getUserData();
                    // Uses the value read back from preferences rather than the typed number.
                    userData.weight = target.preferences.getWeight();
                    target.settingsViewModel.updateUserData(userData);

                    if (target.weightEditText.hasFocus()) {
                        target.weightEditText.clearFocus();
                    }
                }

            } catch (NumberFormatException e) {

                //Show error snackbar
                Snackbar.make(
                        view,
                        target.getString(R.string.value_exceeded_allowed_number_error),
                        1500
                ).show();

                // Shows the same message as the range check, and the dialog stays open.
                return;
            }

            //Close the dialog
            target.dismiss();
        } else {
            //Show error snackbar
            Snackbar.make(
                    view,
                    target.getString(R.string.value_not_written_error),
                    1500
            ).show();
        }
    }

    // CancelListener ----------------------------------------------------------------------------
    public class WeightCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            WeightChooserDialog.weightDialogShowing = false;

            WeightChooserDialog.this.dismiss();
        }
    }

    // EditorActionListener ----------------------------------------------------------------------
    public class WeightEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

            // Only the Done action saves; every other action is ignored yet still reported as
            // handled by returning true.
            if (id == EditorInfo.IME_ACTION_DONE) {

                WeightChooserDialog.saveWeight(WeightChooserDialog.this, textView);

                WeightChooserDialog.weightDialogShowing = false;
            }

            return true;
        }
    }

    public EditText weightEditText;
    public AppPrefs preferences;
    public UserDataViewModel settingsViewModel;
    /**
     * Static, so it is shared by every instance; onFocusChange reads it to decide whether to force
     * the keyboard.
     */
    public static boolean weightDialogShowing = false;

    @Override
    public void onStart() {
        super.onStart();

        // Attached in onStart because weightEditText is bound in onCreateDialog, which runs
        // earlier.
        weightEditText.setOnFocusChangeListener(this::onFocusChange);

        weightDialogShowing = true;
    }

    @Override
    public void onStop() {

        if (weightDialogShowing) {
            if (weightEditText.hasFocus()) {
                weightEditText.clearFocus();
            }
        }

        weightDialogShowing = false;

        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (weightDialogShowing) {
            if (weightEditText.hasFocus()) {
                weightEditText.clearFocus();
            }
        }

        weightDialogShowing = false;

        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_weight_chooser, null);

        preferences = AppPrefs.getInstance(getContext());

        settingsViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);

        //Set listeners
        Button saveButton = dialogView.findViewById(R.id.button_positive);
        saveButton.setOnClickListener(new WeightSaveListener());

        Button cancelButton = dialogView.findViewById(R.id.button_negative);
        cancelButton.setOnClickListener(new WeightCancelListener());

        weightEditText = dialogView.findViewById(R.id.dialog_edit_text_weight);
        // Prefilled with the stored weight formatted in the default locale, then the cursor is
        // moved to the end of that text.
        weightEditText.setText(String.format(Locale.getDefault(), "%d", preferences.getWeight()));
        weightEditText.setOnEditorActionListener(new WeightEditorActionListener());
        weightEditText.setSelection(weightEditText.getText().length());

        TextView unitTextView = dialogView.findViewById(R.id.dialog_text_measure_unit);
        unitTextView.setText(QuantityHelper.getMeasureUnitLabel(getContext(), 1));

        weightDialogShowing = true;

        //Create Builder with the inflated view as its content
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }

    /**
     * Acts only while the dialog is flagged as showing and the field is gaining focus, and then
     * asks the window to keep the soft keyboard visible.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (weightDialogShowing) {
            if (hasFocus) {
                // Both the dialog and its window are null-checked before the soft input mode is changed.
                if (getDialog() != null && getDialog().getWindow() != null) {
                    getDialog().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    );
                }
            }
        }
    }
}
