package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.backup.AppPrefs;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.activity.MainActivity;

/**
 * Provides a dialog window for the user to rate the app
 */
public class RatingDialog extends AppCompatDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppPrefs.getInstance(getContext());

        // Inflate custom view
        View ratingView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);

        // Get rating bar and set listener
        RatingBar ratingBar = ratingView.findViewById(R.id.ratingBar);

        AppUtils.tintRatingBar(ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());

        // Set custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(ratingView);

        return builder.create();
    }

    /**
     * Once the rating bar changes, the dialog leads on to a follow-up dialog.
     */
    public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Dismiss the dialog
            if (MainActivity.visible) {
                dismiss();
                // Start ShowRate dialog / Send mail dialog
                if (rating == 5) {
                    // The follow-up dialog is skipped when getActivity() returns null.
                    if (getActivity() != null) {
                        new RateAppDialog().show(getActivity().getSupportFragmentManager(), null);
                    }
                } else {
                    if (getActivity() != null) {
                        new SuggestionsDialog().show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            }

        }
    }
}
