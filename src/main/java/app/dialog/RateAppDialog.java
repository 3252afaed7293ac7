/*
 * Asks the user to rate the app, offering three buttons. Rate now opens the store page for the
 * running package, through a market: URI or, when no activity handles that, the web store page. It
 * then turns rating prompts off in AppPrefs. No thanks turns them off without opening anything.
 * Remind later only closes, leaving the setting unchanged, so MotivationalDialog can offer the
 * rating bar again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class RateAppDialog extends AppCompatDialogFragment {

    /**
     * Assigned in onCreateDialog and used by the rate-now and no-thanks listeners to switch rating
     * prompts off.
     */
    public AppPrefs prefs;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = AppPrefs.getInstance(getContext());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_google_rate, null);

        Button rateNowBtn = view.findViewById(R.id.button_positive);
        rateNowBtn.setOnClickListener(new RateNowListener());

        Button justNoBtn = view.findViewById(R.id.button_negative);
        justNoBtn.setOnClickListener(new CancelRateListener());

        Button remindLaterBtn = view.findViewById(R.id.button_neutral);
        remindLaterBtn.setOnClickListener(new RemindLaterListener());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }

    public class RateNowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // getPackageName builds the link from the running package's name, so it always
                // points at the installed app's own listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
            }

            // Reached only after one of the two store intents has started, since the fallback
            // launch is not wrapped in its own catch.
            prefs.setShowRatingEnabled(false);
            dismiss();
        }
    }

    public class CancelRateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            prefs.setShowRatingEnabled(false);
            dismiss();
        }
    }

    public class RemindLaterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Leaves the rating setting untouched, so the rating prompt can come back later.
            dismiss();
        }
    }

}
