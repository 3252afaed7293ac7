/*
 * Shows a two-button prompt about the pro licence, built from an inflated layout. The positive
 * button publishes a retry event on EventBus for whichever observers listen for it. The negative
 * button opens the store page of the package named by R.string.pro_domain. It tries a market: URI
 * first and falls back to the web store page. A static isShowing flag records whether the dialog
 * is up and is cleared on every dismissal path.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.common.EventUtils;
import app.backup.EventBus;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class LicenceDialog extends AppCompatDialogFragment {

    /**
     * Set in onCreateDialog and cleared by both buttons and by onDismiss, so other code can check
     * it without a reference to the fragment.
     */
    public static boolean isShowing = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_licence, null);

        Button reviewNowBtn = view.findViewById(R.id.button_positive);
        // Despite the variable names, the positive button sends the retry event and the negative
        // button opens the store.
        reviewNowBtn.setOnClickListener(new RetryLicenceListener());

        Button justNoBtn = view.findViewById(R.id.button_negative);
        justNoBtn.setOnClickListener(new OpenProStoreListener());

        isShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }

    /**
     * Covers dismissals that bypass the buttons, such as a back press.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    public class RetryLicenceListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            // The dialog only announces the retry; the retry itself is left to the observers on
            // EventBus.
            EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.PRO_LICENCE_RETRY_PRESSED", EventBus.getInstance());
            dismiss();
        }
    }

    public class OpenProStoreListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            dismiss();
            // If no activity handles the market: scheme, the ActivityNotFoundException sends
            // control to the web URL. Any failure there is only printed, so the button does
            // nothing further.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.pro_domain))));
            } catch (android.content.ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.pro_domain))));
                } catch (Exception e2)  {
                    e2.printStackTrace();
                }
            }
        }

    }

}
