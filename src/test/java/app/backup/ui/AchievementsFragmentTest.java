/*
 * Drives MainActivity through Robolectric to check badges and levels. Each test resets the app and
 * may store a user record with an achievements string. It then starts the activity, posts events
 * on the shared EventBus and idles the main looper. The idling lets handlers, database writes and
 * fragment transactions finish before the assertions read prefs, the database or the badge grid.
 */
package app.backup.ui;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lannero.drinkwaterreminder.activity.MainActivity;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.data.local.DailyLogRepository;
import app.data.local.UserDataRepository;
import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.events.KeyValue;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

/** Badges unlocked by position, a badge's tip, and the level shown on the screen and in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsFragmentTest {
    private Application app;
    private AppPrefs prefs;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = TestApp.reset();
        prefs = AppPrefs.getInstance(app);
        // The 2000 ml target is what badge 5's tip appends in the tap test.
        prefs.preferences.edit().putBoolean("introShown", false).putInt("drink_target", 2000).commit();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    /**
     * The user record goes in first so the activity finds it while starting, and the glasses are
     * stored as 250,500.
     */
    private void start(String achievements) {
        UserDataRepository users = new UserDataRepository(app);
        new UserDataRepository.InsertUserDataTask(users.dao).execute(new AchievementStatus(0, 65000, "kg, ml",
                "08:00", "22:00", achievements, 0, 0, "250,500"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Runs every task queued on the main looper, including posted event handling and fragment
     * commits.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void post(String event) {
        // Event keys are prefixed here before posting, so callers pass only the bare name.
        EventBus.getInstance().notifyObservers(new KeyValue("com.lannero.drinkwaterreminder.util." + event));
        idle();
    }

    private ViewGroup openBadges() {
        activity.fragmentNavigator.showFragment(AchievementsFragment.class);
        // Idling lets the pending navigation finish so the fragment's view exists.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof AchievementsFragment)
                return fragment.getView().findViewById(R.id.badge_grid_layout);
        throw new AssertionError("achievements not shown");
    }

    /** '1' for a badge shown in colour, '0' for a grey one. */
    private static String colours(ViewGroup grid) {
        StringBuilder flags = new StringBuilder();
        // The grid holds nine badges, matching the nine-character achievements string.
        for (int k = 0; k < 9; k++) {
            ImageView image = grid.getChildAt(k).findViewById(R.id.badge_image);
            ColorMatrix matrix = new ColorMatrix();
            ((ColorMatrixColorFilter) image.getColorFilter()).getColorMatrix(matrix);
            // A colour badge's filter has 1 as its first entry, and a grey filter changes that
            // entry.
            flags.append(matrix.getArray()[0] == 1f ? '1' : '0');
        }
        return flags.toString();
    }

    @Test
    public void eventsUnlockTheirPositionAndAShortListIsPaddedFirst() {
        start("000000");
        // The six-character stored list reads back padded to nine.
        assertEquals("000000000", prefs.getAchievementsList());
        post("HIGH_FIVE_UNLOCKED");
        post("FIRST_STRIKE_UNLOCKED");
        // FIRST_STRIKE sets position 0 and HIGH_FIVE sets position 3, in both the user record and
        // prefs.
        assertEquals("100100000", new UserDataRepository(app).getUserData().achievements);
        assertEquals("100100000", prefs.getAchievementsList());

        prefs.setAchievementsList("100100");
        // With a short list, the first event only pads it to nine, and the second sets AQUA_HERO's
        // position 8.
        post("AQUA_HERO_UNLOCKED");
        assertEquals("100100000", prefs.getAchievementsList());
        post("AQUA_HERO_UNLOCKED");
        assertEquals("100100001", prefs.getAchievementsList());
        assertEquals("100100001", colours(openBadges()));
    }

    @Test
    public void unlocksBeforeTheUserRecordIsStoredLeaveTheBadgesAsTheyAre() {
        // No user record is inserted here, so the unlock events find nothing to update.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        post("FIRST_STRIKE_UNLOCKED");
        post("HIGH_FIVE_UNLOCKED");
        post("SHARE_CLICKED");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the share unlock runs
        // Even after the delayed share unlock, every badge stays locked.
        assertEquals("000000000", prefs.getAchievementsList());
    }

    @Test
    public void aTapShowsTheBadgesDescription() {
        start("000000000");
        ViewGroup grid = openBadges();
        assertEquals("000000000", colours(grid));
        assertEquals(activity.getString(R.string.badge4_title),
                ((TextView) grid.getChildAt(3).findViewById(R.id.badge_text)).getText().toString());
        // A tap opens a popup holding the badge's description.
        grid.getChildAt(3).performClick();
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.badge4_desc), ((TextView) tip.getContentView()).getText().toString());
        grid.getChildAt(4).performClick();
        // Badge 5's tip adds the daily target with its unit, here 2000ml from setUp.
        assertEquals(activity.getString(R.string.badge5_desc) + " 2000ml",
                ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()).getText().toString());
    }

    @Test
    public void passing5000MlShowsLevel2HereAndInTheDrawer() {
        DailyLogRepository days = new DailyLogRepository(app);
        // Two rows a day apart sum to 5001 ml, one past the 5000 level bound.
        new DailyLogRepository.InsertDailyLogTask(days.dao).execute(new DrinkEntry(new Date(0), 3000));
        new DailyLogRepository.InsertDailyLogTask(days.dao).execute(new DrinkEntry(new Date(86400000L), 2001));
        start("000000000");
        ViewGroup grid = openBadges();
        String level2 = activity.getString(R.string.level2_title);
        assertEquals(level2, ((TextView) activity.findViewById(R.id.achievements_level_name)).getText().toString());
        // Shown as the lifetime total over the next bound, 15000.
        assertEquals("5001/15000ml", ((TextView) activity.findViewById(R.id.achievements_level_value)).getText().toString());
        // The drawer's level label follows the same total.
        assertEquals(level2, activity.levelNameText.getText().toString());
        // Crossing the bound also raises a new-level snackbar.
        assertEquals(activity.getString(R.string.new_level_unlocked), ((TextView) activity.currentSnackbar.getView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }
}
