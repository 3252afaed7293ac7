/*
 * Exercises HomeFragment inside MainActivity under Robolectric: adding glasses, the custom glass
 * dialog, moving and deleting rows, the goal dialog, ounce units, achievements and the rating
 * prompts. setUp resets the app and seeds quantities "250,500", index 0 and a target of 2000, so
 * the add button starts at 250 ml. A test may change preferences or insert a user before openHome
 * builds the activity and finds the fragment. Results are read back from the database, the
 * preferences and the views. idle advances the paused main looper by two seconds after each
 * action.
 */
package app.backup.ui;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.backup.AppPrefs;
import app.data.local.DailyLogRepository;
import app.data.local.UserDataRepository;
import app.dialog.CustomQuantityDialog;
import app.dialog.DailyGoalDialog;
import app.dialog.MotivationalDialog;
import app.dialog.RateAppDialog;
import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.util.AppUtils;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The home screen: adding glasses, today's list (time change, delete), the goal dialog, ounces. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private Application app;
    private AppPrefs prefs;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        // The returned application is kept for repositories and formatting helpers.
        app = TestApp.reset();
        prefs = AppPrefs.getInstance(app);
        // commit writes synchronously, so the seeded values are there when a later openHome reads
        // them.
        prefs.preferences.edit().putBoolean("introShown", false).putString("quantities", "250,500")
                .putInt("last_used_quantity_index", 0).putInt("drink_target", 2000).commit();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    /**
     * The activity is built only here, so preferences or rows a test wrote beforehand are seen
     * when the screen is created; home stays null if no HomeFragment is found.
     */
    private void openHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof HomeFragment) home = (HomeFragment) fragment;
    }

    /** Lets the progress animation (at most 1 s) run to its end. */
    private static void idle() {
        // Twice the longest animation, so a single call after any tap is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void tapAdd() {
        home.getView().findViewById(R.id.button_add).performClick();
        idle();
    }

    private RecyclerView list() {
        RecyclerView list = home.getView().findViewById(R.id.drink_log_recycler_view);
        // A layout over 1000×2000 px binds the rows, so child views and view holders are available
        // to the checks.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private String text(int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    /** Each stored drink as {hour, minute, quantity in ml}. */
    private List<int[]> storedLogs() {
        List<int[]> logs = new ArrayList<>();
        // Each stored millisecond time is turned into hour and minute in the default time zone,
        // the same zone the picker's times are set in.
        Calendar time = Calendar.getInstance();
        try (Cursor cursor = AppDatabase.instance.query("SELECT time, quantity FROM drinkLogs", null)) {
            while (cursor.moveToNext()) {
                time.setTimeInMillis(cursor.getLong(0));
                logs.add(new int[]{time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), cursor.getInt(1)});
            }
        }
        return logs;
    }

    private int todayTotal() {
        List<java.util.Date> today = AppUtils.getTodayRange();
        // Reads today's total from the repository for the range getTodayRange gives, independent
        // of what the screen shows.
        DrinkEntry entry = new app.data.local.DailyLogRepository(app).getDailyLogBetween(today.get(0), today.get(1));
        return entry.drinkTotal;
    }

    @Test
    public void addingTwoGlassesShowsTwoRowsAndTheTotal() {
        openHome();
        // Index 0 of "250,500" gives the 250 ml glass.
        assertEquals("250ml", home.addButton.getText().toString());
        tapAdd();
        tapAdd();
        assertEquals(2, list().getAdapter().getItemCount());
        TextView second = list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.drink_log_quantity);
        assertEquals("250 ml", second.getText().toString());
        // Two 250 ml taps give 500, both in the daily log and in the stored today_drink_value.
        assertEquals(500, todayTotal());
        assertEquals(500, prefs.preferences.getInt("today_drink_value", 0));
        assertTrue(text(R.id.progress_text), text(R.id.progress_text).startsWith("500/2000"));
        // The bar reads 250 for 500 of 2000 ml; the goal test gets the same 250 for 250 of 1000
        // ml, so the value follows the ratio.
        assertEquals(250, ((ProgressBar) home.getView().findViewById(R.id.home_circle_progress_bar)).getProgress());
        // The animated label shows the amount of the last tap.
        assertEquals("+250ml", text(R.id.animated_progress));
    }

    @Test
    public void theAddNewSlotOpensTheCustomGlassDialogAndSelectsTheNewSize() {
        insertUser();
        // "250,500" has indices 0 and 1, so index 2 is the add-new slot after them.
        prefs.preferences.edit().putInt("last_used_quantity_index", 2).commit();
        openHome();
        String addNew = activity.getString(R.string.add_new_button_text);
        assertEquals(addNew, home.addButton.getText().toString());
        tapAdd();
        CustomQuantityDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof CustomQuantityDialog) dialog = (CustomQuantityDialog) fragment;
        ((EditText) dialog.getDialog().findViewById(R.id.quantity_edit_text)).setText("330");
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals("330ml", home.addButton.getText().toString());
        // The new size is placed between the existing ones, and the add-new slot stays last.
        assertEquals(Arrays.asList("250ml", "330ml", "500ml", addNew), Arrays.asList(home.glassPicker.getDisplayedValues()));
    }

    /** Lets the app's own background threads finish and the main thread take their results. */
    private static void settle() throws InterruptedException {
        // 40 rounds of a 25 ms sleep plus an idle give real background threads about one second,
        // taking their results on the main thread as they arrive.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private List<String> shownTimes() {
        List<String> times = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.drink_log_time)).getText().toString());
        return times;
    }

    @Test
    public void aRowsTimeChangeAndDeleteStick() throws InterruptedException {
        openHome();
        tapAdd();
        tapAdd();
        // from here the writes and the reloads race on the app's background threads, as on a device
        ShadowPausedAsyncTask.overrideExecutor(null);
        ArchTaskExecutor.getInstance().setDelegate(null);
        // Both rows were added at the same moment, so the first row's time is the time both start
        // with.
        String added = shownTimes().get(0);
        for (int minute = 1; minute <= 3; minute++) {
            // The first pass picks a row still showing that time; later passes pick the row moved
            // to 00:minute−1, so one entry moves to 00:01, 00:02 and 00:03 while the other keeps
            // its time.
            int row = shownTimes().indexOf(minute == 1 ? added : AppUtils.formatTime(app, 0, minute - 1));
            list().getChildAt(row).findViewById(R.id.drink_log_time).performClick();
            idle();
            TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
            // The listener is called directly with hour 0 and the loop's minute, the values the
            // picker would pass.
            picker.getOnTimeSetListener().onTimeSet(picker, 0, minute, 0);
            settle();
            List<String> times = shownTimes();
            // After each change both the moved time and the untouched time must be on screen.
            assertTrue(times.toString(), times.contains(AppUtils.formatTime(app, 0, minute)) && times.contains(added));
        }
        int changed = 0;
        for (int[] log : storedLogs())
            if (log[0] == 0 && log[1] == 3) changed++;
        assertEquals(1, changed);
        assertEquals(2, storedLogs().size());
        assertEquals(2, list().getAdapter().getItemCount());

        // Deleting a row leaves one log of 250 ml and updates the progress text to match.
        list().getChildAt(0).findViewById(R.id.drink_log_delete).performClick();
        settle();
        assertEquals(1, storedLogs().size());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(250, todayTotal());
        assertTrue(text(R.id.progress_text), text(R.id.progress_text).startsWith("250/2000"));
    }

    @Test
    public void theGoalDialogChangesTheGoalAndTheProgress() {
        openHome();
        tapAdd();
        home.getView().findViewById(R.id.daily_goal_linear_layout).performClick();
        idle();
        DailyGoalDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof DailyGoalDialog) dialog = (DailyGoalDialog) fragment;
        EditText field = dialog.getDialog().findViewById(R.id.daily_goal_edit_text);
        // The goal dialog opens with the current target of 2000.
        assertEquals("2000", field.getText().toString());
        field.setText("1000");
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        idle();
        assertEquals(1000, prefs.preferences.getInt("drink_target", 0));
        assertTrue(text(R.id.progress_text), text(R.id.progress_text).startsWith("250/1000"));
        // 250 of 1000 ml gives the same bar value of 250 as 500 of 2000 above.
        assertEquals(250, ((ProgressBar) home.getView().findViewById(R.id.home_circle_progress_bar)).getProgress());
    }

    @Test
    public void anOunceUserSeesAndStoresConsistentAmounts() {
        // The unit string is stored before openHome, so the screen builds its amounts in ounces
        // from the start.
        prefs.preferences.edit().putString("measure_units", "lbs, fl oz").commit();
        openHome();
        assertTrue(home.addButton.getText().toString().startsWith("8"));
        tapAdd();
        tapAdd();
        // 8 fl oz is stored as 237 ml each time; the screen shows ounces again
        assertEquals(474, todayTotal());
        assertEquals(474, prefs.preferences.getInt("today_drink_value", 0));
        // The 2000 ml goal is shown as 68, and the two glasses as 16.
        assertTrue(text(R.id.progress_text), text(R.id.progress_text).startsWith("16/68"));
        TextView row = list().getChildAt(0).findViewById(R.id.drink_log_quantity);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("8 "));
    }

    private void insertUser() {
        // Inserts a user row carrying the same "250,500" quantities as the preferences.
        new UserDataRepository.InsertUserDataTask(new UserDataRepository(app).dao).execute(new AchievementStatus(0, 65000,
                "kg, ml", "08:00", "22:00", "000000000", 0, 0, "250,500"));
    }

    @Test
    public void theGoalUnlocksFirstStrikeAndShowsTheDialogOnceAndTwiceTheGoalIsRefused() {
        insertUser();
        // Index 1 selects the 500 ml glass, so eight taps reach 4000, twice the 2000 goal.
        prefs.preferences.edit().putInt("last_used_quantity_index", 1).putBoolean("firstTimeAddedDrinkLog", false).commit();
        openHome();
        for (int i = 0; i < 9; i++) tapAdd();
        assertEquals(4000, todayTotal());   // the 9th glass would pass twice the 2000 goal
        // Reaching the goal sets the first flag of the achievements string.
        assertEquals("100000000", new UserDataRepository(app).getUserData().achievements);
        int dialogs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof MotivationalDialog) dialogs++;
        // The dialog is shown once, even though the goal stays reached over several taps.
        assertEquals(1, dialogs);
    }

    @Test
    public void afterFiveStarsLaterAsksAgainAndNoStopsAsking() {
        prefs.preferences.edit().putBoolean("showFirstStrikeAchievementDialog", true).commit();
        openHome();
        // Later leaves the rating prompt enabled; no turns it off for good.
        assertTrue(rateFiveStarsThenTap(R.id.button_neutral));
        assertFalse(rateFiveStarsThenTap(R.id.button_negative));
    }

    /** The goal's dialog gets five stars, then a button of the store prompt is tapped: is the app to ask again? */
    private boolean rateFiveStarsThenTap(int button) {
        // Written false before each round, so both rounds begin from the same stored value.
        prefs.preferences.edit().putBoolean("well_done_dialog", false).commit();
        home.showWellDoneDialog(2000);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof MotivationalDialog)
                ((RatingBar) ((MotivationalDialog) fragment).getDialog().findViewById(R.id.ratingBar)).setRating(5f);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RateAppDialog)
                ((RateAppDialog) fragment).getDialog().findViewById(button).performClick();
        idle();
        // The answer is read from the stored preference the button changed.
        return prefs.isShowRatingEnabled();
    }

    @Test
    public void fiveGoalDaysInARowUnlockHighFive() {
        insertUser();
        DailyLogRepository days = new DailyLogRepository(app);
        // Five past days, from five days ago through yesterday, each exactly at the 2000 target,
        // inserted before the screen opens.
        for (int day = 5; day >= 1; day--)
            new DailyLogRepository.InsertDailyLogTask(days.dao).execute(new DrinkEntry(AppUtils.getDateDaysAgo(day), 2000));
        openHome();
        AchievementStatus user = new UserDataRepository(app).getUserData();
        // Opening the screen computes a best chain of 5 from those days and sets the fourth
        // achievement flag.
        assertEquals(5, user.bestLongestChain);
        assertEquals('1', user.achievements.charAt(3));
    }
}
