/*
 * Offers two radio choices, stored as 0 for male and 1 for female, and preselects the stored
 * value. Confirming a different choice runs saveGender, which writes AppPrefs, recalculates the
 * drink target and posts SETTINGS_GENDER_STATE_CHANGED on the EventBus. It then copies the value
 * into the user data held by a fragment-scoped UserDataViewModel. Confirming the current choice,
 * or cancelling, only closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.data.local.UserDataViewModel;
import app.events.AchievementStatus;
import app.events.KeyValue;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class GenderDialog extends AppCompatDialogFragment {

    public RadioButton femaleButton;
    public RadioButton maleButton;
    public RadioGroup genderGroup;

    public AppPrefs settings;
    /**
     * Static and shared by every instance. Both buttons set it to false, and nothing in this class
     * sets it to true.
     */
    public static boolean dialogActive;

    public class GenderConfirmListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialogActive = false;

            // If no button is checked, the id matches neither branch, so nothing is saved and the
            // dialog just closes.
            int selectedId = genderGroup.getCheckedRadioButtonId();
            if (selectedId == maleButton.getId()) {
                // The stored value is compared first, so an unchanged choice skips the target
                // recalculation and the change event.
                if (settings.getGender() != 0) {
                    saveGender(GenderDialog.this, 0);
                }
            } else if (selectedId == femaleButton.getId()) {
                if (settings.getGender() != 1) {
                    saveGender(GenderDialog.this, 1);
                }
            }
            dismiss();
        }
    }

    public class GenderCancelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dialogActive = false;
            dismiss();
        }
    }

    /**
     * The gender is stored and updateDrinkTarget() runs before observers are told, so they read
     * recalculated settings. Needs viewModel, which is assigned only in onCreateDialog.
     */
    public static void saveGender(GenderDialog genderDialog, int value) {
        genderDialog.settings.setGender(value);
        genderDialog.settings.updateDrinkTarget();

        EventBus.getInstance().notifyObservers(new KeyValue(
                "com.lannero.drinkwaterreminder.util.SETTINGS_GENDER_STATE_CHANGED"
        ));

        // The user data record is read, its gender field is changed and the same object is passed
        // back, so fields other than gender keep the values that were read.
        AchievementStatus userData = genderDialog.viewModel.getUserData();
        userData.gender = value;
        genderDialog.viewModel.updateUserData(userData);
    }

    public UserDataViewModel viewModel;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_gender_chooser, null);
        settings = AppPrefs.getInstance(getContext());
        // Scoped to this fragment by ViewModelProvider(this), so the instance lasts only as long
        // as the dialog fragment.
        viewModel = new ViewModelProvider(this).get(UserDataViewModel.class);

        (dialogLayout.findViewById(R.id.button_positive)).setOnClickListener(new GenderConfirmListener());
        (dialogLayout.findViewById(R.id.button_negative)).setOnClickListener(new GenderCancelListener());

        genderGroup = dialogLayout.findViewById(R.id.radio_gender);
        maleButton = dialogLayout.findViewById(R.id.radio_male);
        femaleButton = dialogLayout.findViewById(R.id.radio_female);

        // Any stored value other than 0 preselects the female button, so 1, or an unexpected 2,
        // checks female.
        genderGroup.check((settings.getGender() == 0 ? maleButton : femaleButton).getId());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // use the inflated layout as the dialog's custom view
        builder.setView(dialogLayout);

        return builder.create();
    }
}
