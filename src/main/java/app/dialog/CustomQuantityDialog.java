/*
 * Shows a dialog where the user types one custom glass size, checks it against unit-dependent
 * limits and the sizes already saved, and announces a valid size on the shared EventBus before
 * closing. The save button and the keyboard Done action both go through submitQuantity, which
 * reads the EditText and AppPrefs that onCreateDialog assigns, so the dialog must be built before
 * either can fire. A static focus flag is raised when the dialog is built and in onStart, and
 * lowered on every exit path. It decides whether focusing the field forces the soft keyboard to
 * stay visible.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

public class CustomQuantityDialog extends AppCompatDialogFragment {

    /**
     * Assigned in onCreateDialog. onStart, onStop and onDismiss all dereference it, which works
     * because a DialogFragment creates its dialog before the fragment starts.
     */
    public EditText quantityEditText;
    public AppPrefs settings;
    /**
     * Static, so every instance of this dialog shares one flag. It is set when the dialog is built
     * and in onStart(), and cleared by save, cancel, Done, onStop() and onDismiss.
     */
    public static boolean quantityFieldFocused;

    public class CustomQuantitySaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The field is emptied after submitQuantity whatever the outcome, so a rejected entry
            // has to be retyped.
            submitQuantity(CustomQuantityDialog.this, v);

            quantityEditText.setText("");
            quantityFieldFocused = false;
        }
    }

    public class CustomQuantityCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            quantityFieldFocused = false;
            dismiss();
        }
    }

    /**
     * Returns true for every action id, so the editor treats all actions as consumed, but only
     * Done submits.
     */
    public class CustomQuantityEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitQuantity(CustomQuantityDialog.this, v);

                quantityEditText.setText("");
                quantityFieldFocused = false;
            }
            return true;
        }
    }

    /**
     * Runs in four stages: a digit scan, an integer parse, a range check and a duplicate check
     * against the stored sizes. Each failing stage shows a 1.5 second Snackbar on v and leaves the
     * dialog open.
     */
    public static void submitQuantity(CustomQuantityDialog dialog, View v) {
        boolean isNumber = false;
        String glassSizeString = dialog.quantityEditText.getText().toString();
        if (glassSizeString != null && !glassSizeString.isEmpty()) {
            char[] stringChars = glassSizeString.toCharArray();
            // Stops at the first digit, so isNumber means the text contains at least one digit.
            // "abc" gives value_not_written_error, while "12a" passes here and then fails the
            // parse below.
            for (char glassSize : stringChars) {
                isNumber = Character.isDigit(glassSize);
                if (isNumber) {
                    break;
                }
            }
        }

        if (isNumber) {
            try {
                // A parse failure, from stray characters or from a value past the int range such
                // as "99999999999", lands in the catch and shows the same message as an
                // out-of-range value.
                int glassSize = Integer.parseInt(dialog.quantityEditText.getText().toString());

                // Metric entries must be 10 to 5000 inclusive, so 250 passes and 5 is rejected.
                // Imperial entries start at 1 and cap at 5000 ml converted through mlToOunces,
                // which keeps one physical ceiling in both unit modes.
                int lowerLimit = dialog.settings.isMetric() ? 10 : 1;
                int upperLimit = !dialog.settings.isMetric() ? dialog.settings.mlToOunces(5000) :
                        5000;

                if (glassSize < lowerLimit || glassSize > upperLimit) {
                    Snackbar.make(v,
                            dialog.getString(R.string.value_exceeded_allowed_number_error),
                            1500).show();

                } else {
                    //check if the glass size already exists
                    if (QuantityHelper.containsQuantity(dialog.settings.getQuantities(), dialog.quantityEditText.getText().toString(), dialog.settings)) {

                        Snackbar.make(v,
                                dialog.getString(R.string.cup_exist_error),
                                1500).show();

                    } else {
                        // The posted value is the raw text, not the parsed int, so listeners
                        // receive "0250" if that was typed, even though it was range-checked as
                        // 250.
                        EventBus.getInstance().notifyObservers(new KeyValue(
                                "com.lannero.drinkwaterreminder.util.CUSTOM_GLASS_ADDED",
                                dialog.quantityEditText.getText().toString()
                        ));

                        if (dialog.quantityEditText.hasFocus()) {
                            dialog.quantityEditText.clearFocus();
                        }

                        // Only this success path dismisses; every rejection keeps the dialog open
                        // for another try.
                        dialog.dismiss();
                    }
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

    public void onFocusChanged(View v, boolean hasFocus) {
        // Forces the soft keyboard to stay visible only while the flag is set and the dialog
        // window exists; losing focus changes nothing here.
        if (quantityFieldFocused && hasFocus && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attached on every start, replacing any earlier focus listener on the same field.
        quantityEditText.setOnFocusChangeListener(this::onFocusChanged);

        quantityFieldFocused = true;
    }

    @Override
    public void onStop() {
        if (quantityFieldFocused && quantityEditText.hasFocus()) {
            quantityEditText.clearFocus();
        }
        // Lowered on stop so that a later focus change while the dialog is not started cannot
        // force the keyboard open through onFocusChanged.
        quantityFieldFocused = false;

        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (quantityFieldFocused && quantityEditText.hasFocus()) {
            quantityEditText.clearFocus();
        }
        quantityFieldFocused = false;

        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_custom_quantity, null);
        settings = AppPrefs.getInstance(getContext());

        (dialogLayout.findViewById(R.id.button_positive)).setOnClickListener(new CustomQuantitySaveListener());
        (dialogLayout.findViewById(R.id.button_negative)).setOnClickListener(new CustomQuantityCancelListener());
        quantityEditText = dialogLayout.findViewById(R.id.quantity_edit_text);
        quantityEditText.setOnEditorActionListener(new CustomQuantityEditorActionListener());

        TextView dialogMeasureUnitTextView =
                dialogLayout.findViewById(R.id.quantity_measure_unit_text);
        dialogMeasureUnitTextView.setText(QuantityHelper.getMeasureUnitLabel(getContext(), 2));

        // Raised while building so the flag is already set when onStart attaches the focus
        // listener and the field first takes focus.
        quantityFieldFocused = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // use the inflated layout as the dialog's custom view
        builder.setView(dialogLayout);

        return builder.create();
    }
}
