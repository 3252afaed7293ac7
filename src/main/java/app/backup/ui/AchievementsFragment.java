/*
 * Builds the achievements screen in three steps. It fills nine badge cells of a grid with an
 * image, a title and a tap tip. It greys or colours each badge from a '0'/'1' string, taken from
 * the view model's user data or, when that is null, from preferences. It then shows level progress
 * from the all-time drunk total, converted to ounces for display when not metric. When opened with
 * the "snack" argument and rating is enabled, it shows a rating card whose stars open one of two
 * dialogs; onResume hides the ad container once pro is purchased.
 */
package app.backup.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.backup.AdManager;
import app.backup.AppPrefs;
import app.backup.LevelUtils;
import app.backup.QuantityHelper;
import app.data.local.UserDataViewModel;
import app.dialog.RateAppDialog;
import app.dialog.SuggestionsDialog;
import app.events.AchievementStatus;
import app.tips.BadgeTips;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import com.lannero.drinkwaterreminder.activity.MainActivity;

import java.util.Locale;

public class AchievementsFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView and used later by the rating card check and the ad
     * check, so it must be set before those run; it stays false when no arguments are passed.
     */
    public Boolean fromSnack = false;
    public AdManager adHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Banner ad
        adHelper = new AdManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_achievements, container, false);

        // Sets variable according to if this fragment is opened from snack
        if (getArguments() != null) {
            fromSnack = getArguments().getBoolean("snack", false);
        }

        // Fills badges with achievements data
        final AppPrefs prefs = AppPrefs.getInstance(fragmentView.getContext());
        GridLayout gridLayout = fragmentView.findViewById(R.id.badge_grid_layout);
        BadgeTips badgeTips = new BadgeTips();

        // The grid must hold at least nine children, each a LinearLayout with badge_image and
        // badge_text, or the cast or lookups fail; index k maps one-to-one to a badge resource and
        // to character k of the achievements string.
        for (int k = 0; k < 9; k++) {
            final LinearLayout badgeContainer = (LinearLayout) (gridLayout.getChildAt(k));
            ImageView badgeImage = badgeContainer.findViewById(R.id.badge_image);
            TextView badgeText = badgeContainer.findViewById(R.id.badge_text);

            Context mContext = gridLayout.getContext();
            final AppPrefs prefs1 = AppPrefs.getInstance(mContext);

            switch (k) {
                case 0:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach1));
                    badgeText.setText(R.string.badge1_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge1_desc)));
                    break;
                case 1:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach2));
                    badgeText.setText(R.string.badge2_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge2_desc)));
                    break;
                case 2:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach3));
                    badgeText.setText(R.string.badge3_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge3_desc)));
                    break;
                case 3:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach4));
                    badgeText.setText(R.string.badge4_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge4_desc)));
                    break;
                case 4:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach5));
                    badgeText.setText(R.string.badge5_title);
                    // The tip text is built once here, so it shows the daily target as it was when
                    // the view was created, e.g. description + " " + 2000 + the unit label for
                    // argument 2; a later change of target is not reflected until the view is
                    // rebuilt.
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge5_desc) + " " + prefs1.getDailyDrinkTarget() + QuantityHelper.getMeasureUnitLabel(mContext, 2)));
                    break;
                case 5:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach6));
                    badgeText.setText(R.string.badge6_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge6_desc)));
                    break;
                case 6:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach7));
                    badgeText.setText(R.string.badge7_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge7_desc)));
                    break;
                case 7:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach8));
                    badgeText.setText(R.string.badge8_title);
                    // Same target-appended tip as badge index 4, built from the same preference
                    // value and unit label.
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge8_desc) + " " + prefs1.getDailyDrinkTarget() + QuantityHelper.getMeasureUnitLabel(mContext, 2)));
                    break;
                case 8:
                    badgeImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ach9));
                    badgeText.setText(R.string.badge9_title);
                    badgeContainer.setOnClickListener(badgeTips.new TipClickListener(badgeContainer, mContext.getString(R.string.badge9_desc)));
                    break;
            }
        }

        // Fill in level data
        TextView levelValue = fragmentView.findViewById(R.id.achievements_level_value);
        ImageView levelImage = fragmentView.findViewById(R.id.achievements_level_image);
        TextView levelName = fragmentView.findViewById(R.id.achievements_level_name);
        ProgressBar levelProgressBar = fragmentView.findViewById(R.id.achievements_level_progress_bar);

        // Get user data from the view model if any
        UserDataViewModel userDataViewModel = new ViewModelProvider(this).get(UserDataViewModel.class);
        AchievementStatus userData = userDataViewModel.getUserData();
        // The view model takes priority; preferences are only read when it holds no user data, and
        // both branches apply the same tinting rule.
        if (userData != null) {
            // Change achievements in UI based on the saved status
            String currentAchievementsBinaryString = userData.achievements;

            for (int k = 0; k < 9; k++) {
                final LinearLayout badgeContainer = (LinearLayout) (gridLayout.getChildAt(k));
                ImageView badgeImage = badgeContainer.findViewById(R.id.badge_image);

                // The string must be at least nine characters long or charAt throws; only the
                // character '1' counts as earned, so any other character, including an unexpected
                // one, greys the badge.
                if ('1' == currentAchievementsBinaryString.charAt(k)) {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 1 keeps the drawable's original colours; both branches set an
                    // explicit filter so every badge ends with a known tint.
                    matrix.setSaturation(1f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    badgeImage.setColorFilter(filter);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 removes all colour, rendering the badge in greyscale to mark it
                    // as not yet earned.
                    matrix.setSaturation(0f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    badgeImage.setColorFilter(filter);
                }
            }
        } else {
            // Check achievements from preferences if no user data is available
            String currentAchievementsBinaryString = prefs.getAchievementsList();

            for (int k = 0; k < 9; k++) {
                final LinearLayout badgeContainer = (LinearLayout) (gridLayout.getChildAt(k));
                ImageView badgeImage = badgeContainer.findViewById(R.id.badge_image);

                // Same rule as the view model branch: character k equal to '1' gives full colour,
                // anything else greyscale, and fewer than nine characters throws.
                if ('1' == currentAchievementsBinaryString.charAt(k)) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(1f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    badgeImage.setColorFilter(filter);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0f);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    badgeImage.setColorFilter(filter);
                }
            }
        }

        // Compute level details based off user data
        int totalExp = prefs.getAllTimeDrunkValue();
        // Only the shown numbers are converted; totalExp itself stays in the unit prefs stores, so
        // the progress bar, the level image and the title are the same in both unit modes.
        int currentExp = prefs.isMetric() ? totalExp : prefs.mlToOunces(totalExp);
        // The level maximum comes from LevelUtils using the raw total and is then converted like
        // the current value, so numerator and denominator always share one unit.
        int levelMaxExp = prefs.isMetric() ? LevelUtils.getLevelMaxAmount(totalExp) : prefs.mlToOunces(LevelUtils.getLevelMaxAmount(totalExp));
        // Text reads current/max followed by the unit label, e.g. 3000 and a maximum of 5000 give
        // "3000/5000" plus the label, with digits formatted for the default locale.
        levelValue.setText(String.format(Locale.getDefault(), "%d", currentExp) + "/" +
                String.format(Locale.getDefault(), "%d", levelMaxExp) + QuantityHelper.getMeasureUnitLabel(getContext(), 2));
        levelProgressBar.setProgress(LevelUtils.getLevelProgress(totalExp));

        // Compute level image and level title based off user data
        final Context mContext = fragmentView.getContext();
        Drawable levelImageDrawable;
        // Bounds are inclusive upper limits checked in ascending order: a total of 5000 gives
        // level 1, 5001 gives level 2, 150000 gives level 4, and anything above 500000 gives level
        // 6.
        if (totalExp <= 5000) {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level1);
        } else if (totalExp <= 15000) {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level2);
        } else if (totalExp <= 50000) {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level3);
        } else if (totalExp <= 150000) {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level4);
        } else if (totalExp <= 500000) {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level5);
        } else {
            levelImageDrawable = mContext.getResources().getDrawable(R.drawable.fragment_level6);
        }
        levelImage.setImageDrawable(levelImageDrawable);
        levelName.setText(LevelUtils.getLevelTitle(getResources(), totalExp));

        // Rating card check
        if (AppPrefs.getInstance(fragmentView.getContext()).isShowRatingEnabled() && fromSnack) {

            // Set rating card visible
            fragmentView.findViewById(R.id.rating_card).setVisibility(View.VISIBLE);

            // Scroll down to see the rating card
            final Handler handler = new Handler();
            // The scroll is posted 500 ms later on the handler rather than run now, and it scrolls
            // to the ScrollView's bottom coordinate so the rating card comes into view.
            handler.postDelayed(() -> {
                ScrollView scrollView = fragmentView.findViewById(R.id.scroll_view);
                scrollView.smoothScrollTo(0, scrollView.getBottom());
            }, 500);

            // Rating setup
            RatingBar ratingBar = fragmentView.findViewById(R.id.ratingBar);
            AppUtils.tintRatingBar(ratingBar);
            // The listener is attached only when the card is shown, so handleRatingChange runs
            // only in the snack-and-rating-enabled case.
            ratingBar.setOnRatingBarChangeListener(this::handleRatingChange);
        }

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ad containers
        if (!AppPrefs.getInstance(getContext()).isProUnlockPurchased() && !fromSnack) {
            ViewGroup adContainer = getView().findViewById(R.id.ad_container);
            ViewGroup adBigContainer = getView().findViewById(R.id.ad_big_container);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a purchase made while the fragment was paused hides the ads
        // on return; the height is zeroed as well as set to GONE.
        if (AppPrefs.getInstance(getContext()).isProUnlockPurchased()) {
            // Hide ad container
            getView().findViewById(R.id.ad_container).getLayoutParams().height = 0;
            getView().findViewById(R.id.ad_container).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while MainActivity.visible is true. Exactly 5 stars opens the rate dialog; any
     * other value, including 0, opens the suggestions dialog. It runs whatever the fromUser flag
     * says. Each dialog is skipped if the activity is null or finishing.
     */
    public void handleRatingChange(RatingBar ratingBar, float rating, boolean fromUser) {
        if (MainActivity.visible) {
            if (rating == 5f) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    new RateAppDialog().show(getActivity().getSupportFragmentManager(), null);
                }
            } else {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    new SuggestionsDialog().show(getActivity().getSupportFragmentManager(), null);
                }
            }
            // The card is hidden after any rating while the activity is visible, even when no
            // dialog could be shown, so the user gets one chance to rate per view.
            getView().findViewById(R.id.rating_card).setVisibility(View.GONE);
        }
    }
}
