package app.drive.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.backup.ui.ProCoverFragment;
import app.backup.ui.ProPageFragment;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/**
 * The pro dialog's pages: the cover with the prices, then one page per pro feature.
 */
public class ProPagerAdapter extends FragmentPagerAdapter {

    private static final int[][] PAGES = {
            {R.drawable.pro0, R.string.pro_page_widgets_title, R.string.pro_page_widgets_text},
            {R.drawable.pro1, R.string.pro_page_quick_controls_title, R.string.pro_page_quick_controls_text},
            {R.drawable.pro2, R.string.pro_page_backup_title, R.string.pro_page_backup_text},
    };

    public ProPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ProCoverFragment();
        }
        int[] page = PAGES[position - 1];
        return ProPageFragment.Companion.newInstance(page[0], page[1], page[2]);
    }

    @Override
    public int getCount() {
        return PAGES.length + 1;
    }
}
