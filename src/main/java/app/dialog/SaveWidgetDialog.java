package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.backup.EventBus;
import app.support.EventUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/**
 * Reports the user's choice as a broadcast on the event bus. The dialog stores nothing itself;
 * receivers decide what saving means.
 */
public class SaveWidgetDialog extends d.b.k.s {


    @Override
    public Dialog p0(Bundle savedInstanceState) {

        // Inflate custom view
        View saveWidgetSettingDialogView = m().getLayoutInflater().inflate(R.layout.dialog_save_widget_settings, null);

        // Get custom view buttons and set click listeners
        Button positiveButton = saveWidgetSettingDialogView.findViewById(R.id.button_positive);
        positiveButton.setOnClickListener(new SaveListener());
        Button negativeButton = saveWidgetSettingDialogView.findViewById(R.id.button_negative);
        negativeButton.setOnClickListener(new CancelListener());

        // Set custom view
        d.b.k.h_2.a builder = new d.b.k.h_2.a(m());
        builder.a.t = saveWidgetSettingDialogView;
        builder.a.s = 0;
        builder.a.u = false;
        return builder.a();
    }

    /**
     * Notify receivers that positive button was clicked and close the dialog
     */
    public class SaveListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            o0(false,false);
            // The broadcast is sent after o0, so receivers act on the choice made here.
            EventUtils.sendBroadcast("com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_POSITIVE", EventBus.getBus());
        }
    }

    /**
     * Notify receivers that negative button was clicked and close the dialog
     */
    public class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            o0(false,false);
            // A separate action name lets receivers tell a negative choice apart from no reply at
            // all.
            EventUtils.sendBroadcast("com.lannero.drinkwaterreminder.util.SAVE_WIDGET_SETTINGS_DIALOG_NEGATIVE", EventBus.getBus());
        }
    }
}
