/*
 * Shows a message dialog whose text comes from the fragment tag, with a continue button that
 * closes it. When the tag equals the standard motivational string, the dialog can become one of
 * two variants. The first time, tracked by the showFirstStrikeAchievementDialog preference, it
 * announces an unlocked achievement, and its button opens AchievementsFragment in the host
 * activity. Later, if rating prompts are enabled in AppPrefs, the button is hidden and a rating
 * bar is shown instead. A rating of exactly five opens RateAppDialog and any other rating opens
 * SuggestionsDialog, but only while MainActivity.visible is true and the activity is not
 * finishing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.EventUtils;
import app.backup.ui.AchievementsFragment;
import app.backup.AppPrefs;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.activity.MainActivity;

import java.lang.ref.WeakReference;

public class MotivationalDialog extends AppCompatDialogFragment {

    public static boolean isShowing = false;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_motivational, null);

        AppPrefs prefs = AppPrefs.getInstance(getContext());

        ImageView imageView = view.findViewById(R.id.motivational_image);

        Button continueBtn = view.findViewById(R.id.button_continue);
        continueBtn.setOnClickListener(new DismissMotivationalListener());

        // The dialog's tag holds the motivational text.
        TextView motivationalText = view.findViewById(R.id.motivational_text);
        // Whatever tag was passed to show() becomes the message. A null tag leaves the text empty.
        motivationalText.setText(getTag());

        // Only the standard motivational text can turn into the achievement or rating variant. Any
        // other tag shows just the message and the continue button.
        if (getResources().getString(R.string.motivational_dialog_text).equals(getTag())) {
            // The flag is written as true right after the first display, so the achievement
            // variant appears once per stored preferences. After that the rating check takes over.
            if (!prefs.preferences.getBoolean("showFirstStrikeAchievementDialog", false)) {
                // Converts 120 dp to pixels with the system density. At density 2.0 the image
                // becomes 240 px wide.
                int width = Math.round(120 * Resources.getSystem().getDisplayMetrics().density);
                imageView.getLayoutParams().width = width;
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ach1));
                motivationalText.setText(getString(R.string.achievement_1st_strike_unlocked));
                continueBtn.setText(getString(R.string.snackbar_btn_show));
                // Replaces the dismiss listener set earlier, so in this variant the button opens
                // the achievements screen as well as closing the dialog.
                continueBtn.setOnClickListener(new ShowAchievementListener());

                EventUtils.putBoolean(prefs.preferences, "showFirstStrikeAchievementDialog", true);
            } else if (prefs.isShowRatingEnabled()) {
                continueBtn.setVisibility(View.GONE);
                View ratingPart = view.findViewById(R.id.rating_part);
                ratingPart.setVisibility(View.VISIBLE);
                RatingBar ratingBar = view.findViewById(R.id.ratingBar);
                AppUtils.tintRatingBar(ratingBar);
                // The change listener fires on the first change of the bar, so a single tap both
                // rates and closes the dialog.
                ratingBar.setOnRatingBarChangeListener(this::onRatingSubmitted);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
        return builder.create();
    }


    /**
     * Dismisses in every case, even when MainActivity.visible is false and no follow-up dialog
     * opens. The follow-up is shown on the activity's fragment manager, so it is not removed along
     * with this dialog.
     */
    public void onRatingSubmitted(RatingBar ratingBar, float rating, boolean fromUser) {
        if (MainActivity.visible) {
            // For example, 5 stars leads to RateAppDialog, while 4 or 1 leads to
            // SuggestionsDialog.
            if (rating == 5.0f) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    RateAppDialog rateAppDialog = new RateAppDialog();
                    rateAppDialog.show(getActivity().getSupportFragmentManager(), null);
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    SuggestionsDialog suggestionsDialog = new SuggestionsDialog();
                    suggestionsDialog.show(getActivity().getSupportFragmentManager(), null);
                }
            }
        }

        dismiss();
    }

    public class DismissMotivationalListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            dismiss();
        }
    }

    public class ShowAchievementListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isShowing = false;
            dismiss();

            AppCompatActivity activity = AppUtils.getActivity(view.getContext());
            // A context that does not resolve to an AppCompatActivity fails here, before any
            // fragment transaction starts.
            if (activity == null) throw new NullPointerException();

            WeakReference<AppCompatActivity> appCompatActivityWeakReference = new WeakReference<>(activity);

            Bundle bundle = new Bundle();
            // The new fragment receives snack set to true as its argument.
            bundle.putBoolean("snack", true);

            FragmentTransaction transaction;

            transaction = appCompatActivityWeakReference.get().getSupportFragmentManager().beginTransaction();
            // The enter, exit and both pop animations use the platform's slide-in-left and
            // slide-out-right pairs.
            transaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);

            try {
                // Any failure while creating the fragment reflectively, or while committing, is
                // only printed. The options menu is still invalidated afterwards.
                Fragment fragment = AchievementsFragment.class.newInstance();
                fragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, fragment,AchievementsFragment.class.getName());
                // commitNow applies the replacement synchronously, so the menu rebuilt below
                // already sees AchievementsFragment in the container.
                transaction.commitNow();
            } catch (Exception e ) {
                e.printStackTrace();
            }

            appCompatActivityWeakReference.get().invalidateOptionsMenu();
        }
    }

}
