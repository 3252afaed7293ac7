/*
 * Shows a custom alert dialog that asks the user to open a system settings screen and tracks
 * whether it is on screen through a static flag. The flag is set when the dialog is built and
 * cleared by either button and by any dismissal. Building the dialog also stores the "shown today"
 * preference. The positive button opens the settings through the helper and bumps a stored
 * counter. The negative button only closes the dialog.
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
import app.backup.HuaweiSettingsHelper;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class OppoNotificationDialog extends AppCompatDialogFragment {


    public AppPrefs settings;

    /**
     * Static, so it is shared by every instance and can be read without one; it is true from
     * onCreateDialog until the dialog is dismissed.
     */
    public static boolean isOppoDialogShown;


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing here covers dismissals that do not go through either button; DialogFragment
        // calls onDismiss on every dismissal.
        isOppoDialogShown = false;
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = AppPrefs.getInstance(getContext());

        // Initialize custom view
        View notificationDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_oppo_notification_settings, null);
        // Initialize UI elements
        Button positiveButton = notificationDialogView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(new PositiveClickListener());
        Button negativeButton = notificationDialogView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(new NegativeClickListener());


        isOppoDialogShown = true;
        // Written when the dialog is built, not on a button press, so the flag is stored even if
        // the user never answers; apply() saves asynchronously.
        settings.preferences.edit().putBoolean("oppo_notification_settings_dialog_shown_today", true).apply();

        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(notificationDialogView);

        return builder.create();
    }

    /**
     * Open the notification settings and close the dialog when clicking positive button
     */
    public class PositiveClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {

            HuaweiSettingsHelper.openSettings(view.getContext());

            // Only the positive path increments the counter, with argument 3; the negative button
            // leaves it unchanged.
            settings.incrementOppoDialogCounter(3);

            // Dismiss dialog
            isOppoDialogShown = false;
            dismiss();
        }
    }

    /**
     * Close window without saving when clicking negative button
     */
    public class NegativeClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            isOppoDialogShown = false;
            dismiss();
        }
    }
}
