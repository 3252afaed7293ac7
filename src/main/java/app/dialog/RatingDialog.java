package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import app.backup.AppPrefs;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.activity.MainActivity;

/**
 * Provides a dialog window for the user to rate the app
 */
public class RatingDialog extends d.b.k.s {


    @Override
    public Dialog p0(Bundle savedInstanceState) {
        AppPrefs.getInstance(p());

        // Inflate custom view
        View ratingView = m().getLayoutInflater().inflate(R.layout.dialog_rate, null);

        // Get rating bar and set listener
        RatingBar ratingBar = ratingView.findViewById(R.id.ratingBar);

        AppUtils.tintRatingBar(ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener());

        // Set custom view
        d.b.k.h_2.a builder = new d.b.k.h_2.a(m());
        builder.a.t = ratingView;
        builder.a.s = 0;
        builder.a.u = false;

        return builder.a();
    }

    /**
     * Once the rating bar changes, the dialog leads on to a follow-up dialog.
     */
    public class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Dismiss the dialog
            if (MainActivity.visible) {
                o0(false, false);
                // Start ShowRate dialog / Send mail dialog
                if (rating == 5) {
                    // The follow-up dialog is skipped when m() returns null.
                    if (m() != null) {
                        new RateAppDialog().r0(m().o(), null);
                    }
                } else {
                    if (m() != null) {
                        new SuggestionsDialog().r0(m().o(), null);
                    }
                }
            }

        }
    }
}
