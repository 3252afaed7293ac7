/*
 * Lets the user pick metric or imperial units from two radios in a dialog with its own save and
 * cancel buttons. onCreateDialog binds preferences, a fragment-scoped UserDataViewModel, both
 * buttons and the radios, then checks kg or lbs according to preferences.isMetric(). The save
 * listener maps the checked radio to a unit string and hands it to saveUnits, which stores it in
 * preferences, posts a units-changed event on the shared EventBus and copies it into the view
 * model's user data. Save and cancel both clear the static unitsDialogShowing flag and dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.data.local.UserDataViewModel;
import app.events.AchievementStatus;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;
import app.common.EventUtils;

public class UnitsChooserDialog extends AppCompatDialogFragment {

    /**
     * Obtained in onCreateDialog; saveUnits reads and writes user data through it.
     */
    public UserDataViewModel settingsViewModel;

    // listeners ---------------------------------------------------------------------------------
    public class UnitsSaveListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            //Set that the dialog shouldn't be SHOWING
            UnitsChooserDialog.unitsDialogShowing = false;

            //Save the new units
            int id = unitsRadioGroup.getCheckedRadioButtonId();

            // With no radio checked the id is -1, so it matches neither branch and the dialog is
            // dismissed without saving.
            if (id == kgRadio.getId()) {
                saveUnits(UnitsChooserDialog.this, "kg, ml");

            } else if (id == lbsRadio.getId()) {
                saveUnits(UnitsChooserDialog.this, "lbs, fl oz");

            }

            UnitsChooserDialog.this.dismiss();
        }
    }

    /**
     * Static, so it takes the dialog as target and depends on its preferences and
     * settingsViewModel having been set by onCreateDialog. Example: "lbs, fl oz" is written to
     * preferences and to userData.measureUnit before updateUserData receives the modified object.
     */
    public static void saveUnits(UnitsChooserDialog target, String value) {

        target.preferences.setMeasureUnits(value);

        //Notify observers that the units changed
        EventUtils.sendEvent(
                "com.lannero.drinkwaterreminder.util.SETTINGS_UNITS_STATE_CHANGED",
                EventBus.getInstance()
        );

        //Update the UserData
        AchievementStatus userData = target.settingsViewModel.getUserData();
        userData.measureUnit = value;
        target.settingsViewModel.updateUserData(userData);
    }

    public class UnitsCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            UnitsChooserDialog.unitsDialogShowing = false;
            UnitsChooserDialog.this.dismiss();
        }
    }

    public RadioGroup unitsRadioGroup;
    public RadioButton kgRadio;
    public RadioButton lbsRadio;
    /**
     * Static, so one value is shared by every instance of this dialog; both button listeners reset
     * it to false.
     */
    public static boolean unitsDialogShowing = false;
    public AppPrefs preferences;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_units_chooser, null);

        preferences = AppPrefs.getInstance(getContext());

        settingsViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);

        Button saveButton = dialogView.findViewById(R.id.button_positive);
        saveButton.setOnClickListener(new UnitsSaveListener());

        Button cancelButton = dialogView.findViewById(R.id.button_negative);
        cancelButton.setOnClickListener(new UnitsCancelListener());

        unitsRadioGroup = dialogView.findViewById(R.id.radio_units);
        kgRadio = dialogView.findViewById(R.id.radio_kg);
        lbsRadio = dialogView.findViewById(R.id.radio_lbs);

        //Then pick (by id) from the saved units
        int id;
        // Whatever the group currently has checked, id always ends as the kg radio's id when
        // metric and the lbs radio's id otherwise.
        if (preferences.isMetric()) {

            id = unitsRadioGroup.getCheckedRadioButtonId();

            if (id != kgRadio.getId()) {
                id = kgRadio.getId();
            }

        } else {

            id = unitsRadioGroup.getCheckedRadioButtonId();

            if (id != lbsRadio.getId()) {
                id = lbsRadio.getId();
            }

        }
        unitsRadioGroup.check(id);

        //Create Builder with the inflated view as its content
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogView);

        return dialogBuilder.create();
    }
}
