/*
 * Lays out the home screen's drink-log list vertically and keeps a reference to the fragment, so
 * after each layout it can read card heights, the pro-unlock setting and the screen height.
 */
package app.backup.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class HomeLayoutManager extends LinearLayoutManager {
    private final HomeFragment fragment;

    HomeLayoutManager(HomeFragment fragment, Context context) {
        super(context, RecyclerView.VERTICAL, false);
        this.fragment = fragment;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false leaves vertical scrolling to the outer ScrollView that the fragment
        // scrolls.
        return false;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        int drinkLogCardSize = fragment.drinkLogCard.getHeight();
        int reminderCardSize = fragment.getView().findViewById(R.id.reminder_card_view).getHeight();
        if (fragment.settings.isProUnlockPurchased()) {
            return;
        }
        int heightPixels = fragment.getResources().getDisplayMetrics().heightPixels;

        if (heightPixels >= drinkLogCardSize + 3 * reminderCardSize) {
            return;
        }
        ViewGroup adContainer = fragment.getView().findViewById(R.id.ad_big_container);
    }
}
