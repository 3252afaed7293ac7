/*
 * Shows four promotion cards, each pointing at another app's store page. A card and its download
 * button both open the same address through openStoreLink, which sends a view intent for it. The
 * lambdas read the address fields when clicked, not when created, so changing a field before a
 * click changes where that click goes.
 */
package app.backup.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class CrossPromotionFragment extends Fragment {

    public String diaryUrl = "https://play.google.com/store/apps/details?id=com.example.diary";
    public String nightShiftUrl = "https://play.google.com/store/apps/details?id=com.example.nightshift";
    public String calorieCounterUrl = "https://play.google.com/store/apps/details?id=com.example.caloriecounter";
    public String absWorkoutUrl = "https://play.google.com/store/apps/details?id=com.example.absworkout";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_cross_promotion, container, false);

        CardView diaryDownloadCardView = fragmentView.findViewById(R.id.diary_download_card_view);
        diaryDownloadCardView.setOnClickListener(view -> openStoreLink(diaryUrl));
        AppCompatButton diaryDownloadButton = fragmentView.findViewById(R.id.button_diary_download);
        diaryDownloadButton.setOnClickListener(view -> openStoreLink(diaryUrl));

        CardView nightShiftDownloadCardView = fragmentView.findViewById(R.id.night_shift_download_card_view);
        nightShiftDownloadCardView.setOnClickListener(view -> openStoreLink(nightShiftUrl));
        AppCompatButton nightShiftDownloadButton = fragmentView.findViewById(R.id.button_night_shift_download);
        nightShiftDownloadButton.setOnClickListener(view -> openStoreLink(nightShiftUrl));

        CardView calorieCounterDownloadCardView = fragmentView.findViewById(R.id.calorie_counter_download_card_view);
        calorieCounterDownloadCardView.setOnClickListener(view -> openStoreLink(calorieCounterUrl));
        AppCompatButton calorieCounterDownloadButton = fragmentView.findViewById(R.id.button_calorie_counter_download);
        calorieCounterDownloadButton.setOnClickListener(view -> openStoreLink(calorieCounterUrl));

        CardView absWorkoutDownloadCardView = fragmentView.findViewById(R.id.abs_workout_download_card_view);
        absWorkoutDownloadCardView.setOnClickListener(view -> openStoreLink(absWorkoutUrl));
        AppCompatButton absWorkoutDownloadButton = fragmentView.findViewById(R.id.button_abs_workout_download);
        absWorkoutDownloadButton.setOnClickListener(view -> openStoreLink(absWorkoutUrl));

        return fragmentView;
    }

    /**
     * Parses the address and starts a view intent; when no installed activity can handle it, the
     * ActivityNotFoundException is caught and only its stack trace is printed, so the click has no
     * visible effect.
     */
    public final void openStoreLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
