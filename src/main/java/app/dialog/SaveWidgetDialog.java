package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.EventBus;
import app.common.EventUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/**
 * Reports the user's choice as a broadcast on the event bus. The dialog stores nothing itself;
 * receivers decide what saving means.
 */
public class SaveWidgetDialog extends AppCompatDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflate custom view
        View saveWidgetSettingDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_save_widget_settings, null);

        // Get custom view buttons and set click listeners
        Button positiveButton = saveWidgetSettingDialogView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(new SaveListener());
        Button negativeButton = saveWidgetSettingDialogView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(new CancelListener());

        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(saveWidgetSettingDialogView);
        return builder.create();
    }

    /**
     * Notify receivers that positive button was clicked and close the dialog
     */
    public class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            // The broadcast is sent after dismiss(), so receivers act on the choice made here.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_POSITIVE", EventBus.getInstance());
        }
    }

    /**
     * Notify receivers that negative button was clicked and close the dialog
     */
    public class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
            // A separate action name lets receivers tell a negative choice apart from no reply at
            // all.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_NEGATIVE", EventBus.getInstance());
        }
    }
}
