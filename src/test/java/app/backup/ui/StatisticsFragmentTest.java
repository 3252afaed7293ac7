/*
 * Opens MainActivity's statistics page with the preferences fixed at a 2000 ml goal, metric units,
 * first launch 40 days ago and spinner period 0. It checks the range label, the averages, the
 * chains and the chart bars that StatisticsFragment builds from daily totals and drink logs. Rows
 * are written through the same view models and repository tasks the app uses, before the activity
 * is built. Ranges change through the spinner, the arrows and the date picker. The last test holds
 * disk-IO work in a queue and releases it newest first, so results for ranges already left behind
 * arrive after the current one and must not replace it.
 */
package app.backup.ui;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.BarEntry;
import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.backup.AppPrefs;
import app.data.local.DailyLogViewModel;
import app.data.local.DrinkLogRepository;
import app.data.local.DrinkStatsViewModel;
import app.dialog.RewriteIntakeDialog;
import app.events.DrinkEntry;
import app.events.DrinkLog;
import app.util.AppUtils;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** The statistics screen: chart, averages and chains of the chosen period, and a rewritten day. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
    private Application app;
    private MainActivity activity;
    private StatisticsFragment stats;
    /**
     * Filled by the replaced disk-IO executor in the last test and drained by settle(); empty
     * otherwise.
     */
    private final Deque<Runnable> background = new ArrayDeque<>();

    @Before
    public void setUp() {
        app = TestApp.reset();
        // Spinner position 0 is the weekly period in these tests, and the 40 days since
        // first_enter_time are the divisor for the lifetime averages.
        AppPrefs.getInstance(app).preferences.edit().putBoolean("introShown", false).putInt("numberOfTimesRun", 1).putInt("stats_spinner", 0)
                .putLong("first_enter_time", AppUtils.getDateDaysAgo(40).getTime())
                .putInt("drink_target", 2000).putString("measure_units", "kg, ml").commit();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    private void openStatistics() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The navigation callback is called directly with a RoboMenuItem instead of going through
        // the drawer view.
        activity.onNavigationItemSelected(new RoboMenuItem(R.id.drawer_item_statistics));
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof StatisticsFragment)
                stats = (StatisticsFragment) fragment;
        // Fails here if the statistics page did not replace the content.
        assertNotNull(stats);
    }

    private static void idle() {
        // Runs only tasks already due, unlike the timed idle used by choose().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Offsets a week's start by a number of days and sets the hour to noon, so each entry lies
     * well inside its day whatever the start's time of day.
     */
    private static Date dayOf(Date weekStart, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(weekStart);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTime();
    }

    private void click(int id) {
        stats.getView().findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) stats.getView().findViewById(id)).getText().toString();
    }

    /**
     * Bars are matched by exact x, the day number counted from 1; returns null when the day has no
     * bar.
     */
    private BarEntry bar(float x) {
        for (BarEntry entry : stats.barEntries)
            if (entry.getX() == x)
                return entry;
        return null;
    }

    /** Picks a period in the toolbar spinner; the spinner reports it when next laid out. */
    private void choose(int period) {
        activity.statisticsSpinner.setSelection(period);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String weekLabel(List<Date> week) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.getDefault());
        // week.get(0) and week.get(1) are the range's first and last day, formatted the way the
        // screen's label is expected to look.
        return format.format(week.get(0)) + " - " + format.format(week.get(1));
    }

    @Test
    public void periodsShowTheirDaysAveragesAndChains() {
        // a week two weeks back: 2000, 2500, 1000, 3000 ml on its first four days, 14 drinks
        List<Date> week = AppUtils.getWeekRange(AppUtils.getDateDaysAgo(14));
        DailyLogViewModel daily = new DailyLogViewModel(app);
        int[] totals = {2000, 2500, 1000, 3000};
        for (int day = 0; day < totals.length; day++)
            daily.insertLog(new DrinkEntry(dayOf(week.get(0), day), totals[day]));
        DrinkLogRepository drinks = new DrinkStatsViewModel(app).repository;
        // drink % 4 spreads the 14 drinks over the four days as 4, 4, 3 and 3.
        for (int drink = 0; drink < 14; drink++)
            new DrinkLogRepository.InsertDrinkLogTask(drinks.dao).execute(new DrinkLog(dayOf(week.get(0), drink % 4), 250));

        openStatistics();
        // The page opens on the current week.
        assertEquals(weekLabel(AppUtils.getWeekRange(new Date())), text(R.id.stats_date_range_text));
        click(R.id.stats_date_range_left_arrow);
        // Two steps back reach the week that holds the day 14 days ago.
        click(R.id.stats_date_range_left_arrow);
        assertEquals(weekLabel(week), text(R.id.stats_date_range_text));
        assertEquals(4, stats.barEntries.size());
        // Bars are percent of the 2000 ml goal, capped at 100: 2000 gives 100, 2500 is capped to
        // 100, 1000 gives 50 and 3000 is capped.
        assertEquals(100f, bar(1).getY(), 0f);
        assertEquals(100f, bar(2).getY(), 0f);
        assertEquals(50f, bar(3).getY(), 0f);
        assertNull(bar(3).getIcon());
        assertEquals(100f, bar(4).getY(), 0f); // capped; the goal's check mark is on
        assertNotNull(bar(4).getIcon());
        // The chart's first data set holds the same entries the fragment exposes as barEntries.
        assertEquals(stats.barEntries, stats.barChart.getData().getDataSets().get(0).getValues());
        // 8500 ml over the 7 tracked days: 1214 ml a day, 61 % of the goal, 2 drinks a day
        assertEquals("1214 ml per day", text(R.id.stats_average_volume));
        assertEquals("61% completion", text(R.id.stats_average_completion));
        assertEquals("2 drinks per day", text(R.id.stats_drink_frequency));
        // goal reached on days 1-2, missed on day 3, reached on day 4
        assertEquals("Best chain: 2", text(R.id.best_longest_chain_text));
        assertEquals("1", text(R.id.current_longest_chain_text));
        // a tap on a figure explains it
        click(R.id.stats_average_volume);
        // The tooltip is a popup whose content view is a plain TextView holding the explanation
        // string.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertEquals(app.getString(R.string.tooltip_daily_average_volume), ((TextView) tip.getContentView()).getText());

        choose(1);
        // Period 1 labels the range with the current month and year.
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date()), text(R.id.stats_date_range_text));
        choose(3);
        assertEquals("Lifetime", text(R.id.stats_date_range_text));
        // INVISIBLE rather than GONE keeps the arrow's space in the layout while it cannot be
        // used.
        assertEquals(View.INVISIBLE, stats.getView().findViewById(R.id.stats_date_range_left_arrow).getVisibility());
        // 8500 ml over the 40 days since the first launch
        assertEquals("212 ml per day", text(R.id.stats_average_volume));
        // 8500 / 40 = 212.5, shown as 212, and 212.5 of 2000 is 10.6%, shown as 11.
        assertEquals("11% completion", text(R.id.stats_average_completion));
    }

    private void pickDay(int year, int month, int day) {
        click(R.id.stats_date_range_text);
        // The date picker is found by its fragment tag; months are zero-based, as in Calendar.
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        picker.onDayOfMonthSelected(year, month, day);
        // Selecting a day does not apply it; the OK button confirms the choice.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    @Test
    public void theRangeLabelPicksAWeekByDateAndTheRightArrowStepsOn() {
        // first launch on Thursday 2 January 2025, 1500 ml the day after
        AppPrefs.getInstance(app).preferences.edit().putLong("first_enter_time",
                new GregorianCalendar(2025, Calendar.JANUARY, 2, 9, 0).getTimeInMillis()).commit();
        new DailyLogViewModel(app).insertLog(new DrinkEntry(new GregorianCalendar(2025, Calendar.JANUARY, 3, 12, 0).getTime(), 1500));
        openStatistics();
        // a Wednesday: its week runs from Sunday across the month's and the year's edge, and
        // counts its days from the first launch on: 1500 ml over 3 days
        pickDay(2025, Calendar.JANUARY, 1);
        assertEquals("29 Dec - 04 Jan", text(R.id.stats_date_range_text));
        assertEquals("500 ml per day", text(R.id.stats_average_volume));
        // 500 ml a day of the 2000 ml goal is 25%.
        assertEquals("25% completion", text(R.id.stats_average_completion));
        click(R.id.stats_date_range_right_arrow);
        // The right arrow moves the range by one whole week.
        assertEquals("05 Jan - 11 Jan", text(R.id.stats_date_range_text));
    }

    /** Runs the waiting background work newest first, one of the orders a busy device may take. */
    private void settle() {
        // Takes the newest task, runs it and then idles the main looper, so LiveData deliveries
        // happen between tasks; tasks queued while running are drained in the same loop.
        for (Runnable task; (task = background.pollLast()) != null; idle())
            task.run();
    }

    private List<String> figures() {
        // A snapshot of the label, the three figures and the bar count, compared before and after
        // the range changes.
        return Arrays.asList(text(R.id.stats_date_range_text), text(R.id.stats_average_volume),
                text(R.id.stats_average_completion), text(R.id.stats_drink_frequency), String.valueOf(stats.barEntries.size()));
    }

    private void rewriteYesterday(String typed) {
        click(R.id.rewrite_intake_button);
        // Opening the dialog may queue a query, so the queue is drained before the dialog is
        // looked up.
        settle();
        RewriteIntakeDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof RewriteIntakeDialog)
                dialog = (RewriteIntakeDialog) fragment;
        dialog.quantityEdit.setText(typed);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        // Draining after the save runs the write and the queries that refresh the page.
        settle();
    }

    @Test
    public void afterRangeMovesARewrittenDayShowsOnlyTheShownRange() {
        // yesterday 2000 ml; two weeks back 3000 ml and 14 drinks
        Date yesterday = AppUtils.getDateDaysAgo(1);
        DailyLogViewModel daily = new DailyLogViewModel(app);
        daily.insertLog(new DrinkEntry(yesterday, 2000));
        // 15 days ago is 14 days before yesterday, so it is always in another week than
        // yesterday's.
        daily.insertLog(new DrinkEntry(AppUtils.getDateDaysAgo(15), 3000));
        DrinkLogRepository drinks = new DrinkStatsViewModel(app).repository;
        for (int drink = 0; drink < 14; drink++)
            new DrinkLogRepository.InsertDrinkLogTask(drinks.dao).execute(new DrinkLog(AppUtils.getDateDaysAgo(15), 250));
        openStatistics();
        // When today is the first day of its week, yesterday lies in the previous week, so one
        // step back is needed to show its bar.
        boolean lastWeek = yesterday.before(AppUtils.getWeekRange(new Date()).get(0));
        if (lastWeek)
            click(R.id.stats_date_range_left_arrow);
        List<Date> week = AppUtils.getWeekRange(yesterday);
        // Bars count days from 1, so the week's first day has x = 1.
        float x = AppUtils.daysBetween(week.get(0).getTime(), yesterday.getTime()) + 1;
        // Yesterday's 2000 ml is exactly the goal, giving a full bar.
        assertEquals(100f, bar(x).getY(), 0f);
        List<String> shown = figures();

        // from here the queries wait for settle(), so the ranges left behind would deliver last
        ArchTaskExecutor.getInstance().setDelegate(new DefaultTaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                // Only disk-IO work is held; main-thread posting still comes from
                // DefaultTaskExecutor.
                background.add(runnable);
            }
        });
        // The wandering visits two earlier weeks, a picked day, the lifetime period and the week
        // period again, each leaving a queued query behind.
        click(R.id.stats_date_range_left_arrow);
        click(R.id.stats_date_range_left_arrow);
        Calendar day = Calendar.getInstance();
        day.setTime(AppUtils.getDateDaysAgo(21));
        pickDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        choose(3);
        choose(0);
        // This ends on the same week as the snapshot, so every older queued result is stale.
        if (lastWeek)
            click(R.id.stats_date_range_left_arrow);
        // Newest first means the current range's results land before the stale ones.
        settle();
        assertEquals(shown, figures());
        rewriteYesterday("1000");
        assertNotNull(bar(x));
        // 1000 of the 2000 ml goal halves yesterday's bar while it stays on the chart.
        assertEquals(50f, bar(x).getY(), 0f);
        rewriteYesterday("2000");
        // Writing 2000 back must restore every figure of the snapshot.
        assertEquals(shown, figures());
        assertEquals(100f, bar(x).getY(), 0f);
    }
}
