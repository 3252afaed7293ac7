/*
 * Shows a feedback dialog with three buttons. Feedback starts an email draft whose subject carries
 * the device details, help opens a web page, and cancel just closes. Building the dialog turns off
 * the rating setting through setShowRatingEnabled(false). Each button dismisses the dialog. When
 * no app can handle an intent, the ActivityNotFoundException is printed and the dialog still
 * closes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import app.backup.AppPrefs;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class SuggestionsDialog extends AppCompatDialogFragment {

    public AppPrefs settings;


    /**
     * Joins manufacturer, model and OS release with spaces and appends a fixed suffix, for use in
     * the mail subject.
     */
    public static String deviceInfo() {
        return Build.MANUFACTURER + " "
                + Build.MODEL + " "
                + Build.VERSION.RELEASE + " 1.24b";
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        settings = AppPrefs.getInstance(getContext());

        // Inflate custom view
        View suggestionDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_suggestions, null);

        // Initialize UI elements
        Button feedbackButton = suggestionDialogView.findViewById(R.id.button_positive);
        feedbackButton.setOnClickListener(new FeedbackListener());
        Button cancelButton = suggestionDialogView.findViewById(R.id.button_negative);
        cancelButton.setOnClickListener(new CancelListener());
        Button helpButton = suggestionDialogView.findViewById(R.id.button_neutral);
        helpButton.setOnClickListener(new HelpListener());

        // Done at creation rather than on a button, so merely showing this dialog disables the
        // rating setting.
        settings.setShowRatingEnabled(false);

        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(suggestionDialogView);
        return builder.create();
    }

    /**
     * Close the dialog window and send feedback mail
     */
    public class FeedbackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                Fragment fragment = SuggestionsDialog.this;
                String uriText = "mailto:" + "support@feedback.example";

                Uri uri = Uri.parse(uriText);

                // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept that
                // scheme; if none exists, the catch below handles it.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, (fragment.getString(R.string.mail_send_feedback_subject_pro) + " " + SuggestionsDialog.deviceInfo()));

                // Send the intent to the activity.
                fragment.startActivity(sendIntent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // Outside the try, so the dialog closes even when no mail app was found.
            dismiss();

        }
    }

    /**
     * Close the dialog window
     */
    public class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Close the dialog window and open help link
     */
    public class HelpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.help.example/app-help/"));
                // Any app that can view the URI may handle it; if none exists, the exception is
                // printed and the dialog still closes below.
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            dismiss();

        }
    }
}
