/*
 * Exercises the drink log, daily log and user data tables end to end through DrinkStatsViewModel,
 * DailyLogViewModel and UserDataViewModel after a TestApp reset. LiveData queries are observed
 * into lists, and last() idles the main looper before reading the newest value, so each write is
 * checked through a later call to last(). Synchronous reads such as counts and single rows are
 * compared with those lists. The last test builds a version 1 SQLite file by hand under the app's
 * database name and checks that the repositories open it and read its rows.
 */
package app.data.local;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;


import app.events.AchievementStatus;
import app.events.DrinkEntry;
import app.events.DrinkLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The three tables through the repositories and view models the screens use. Writes (AsyncTasks)
 * and Room's query executor run inline; LiveData results reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = TestApp.reset();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    /** Observes forever and returns every value delivered, in order. */
    private static <T> List<T> observe(LiveData<T> data) {
        List<T> seen = new ArrayList<>();
        // Observing forever needs no lifecycle owner; the observer is never removed, so the list
        // keeps growing for the rest of the test.
        data.observeForever(seen::add);
        shadowOf(Looper.getMainLooper()).idle();
        return seen;
    }

    private static <T> T last(List<T> seen) {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if nothing was delivered yet.
        return seen.get(seen.size() - 1);
    }

    @Test
    public void drinkLogsInsertUpdateDeleteAndRangeQueries() {
        DrinkStatsViewModel stats = new DrinkStatsViewModel(app);
        DrinkLogDao dao = stats.repository.dao;
        Date now = new Date();
        // A window of 12 hours either side of now.
        Date from = new Date(now.getTime() - DAY / 2), to = new Date(now.getTime() + DAY / 2);
        List<List<DrinkLog>> seen = observe(stats.getLogsBetween(from, to));
        // An empty table delivers an empty list, not null.
        assertEquals(0, last(seen).size());

        new DrinkLogRepository.InsertDrinkLogTask(dao).execute(new DrinkLog(now, 250));
        new DrinkLogRepository.InsertDrinkLogTask(dao).execute(new DrinkLog(new Date(now.getTime() - 3600_000), 300));
        // An hour ago falls inside the window; three days ago falls outside it.
        new DrinkLogRepository.InsertDrinkLogTask(dao).execute(new DrinkLog(new Date(now.getTime() - 3 * DAY), 400));
        List<DrinkLog> today = last(seen);
        assertEquals(2, today.size());
        assertEquals(250, today.get(0).quantity); // newest first
        assertEquals(2, stats.countLogsBetween(from, to));
        // Counting from the epoch takes in the row outside the window too.
        assertEquals(3, stats.countLogsBetween(new Date(0), to));

        DrinkLog moved = today.get(0);
        // Moving the newest row two days back takes it out of the window, leaving only the 300 ml
        // row.
        moved.date = new Date(now.getTime() - 2 * DAY);
        new DrinkLogRepository.UpdateDrinkLogTask(dao).execute(moved);
        assertEquals(1, last(seen).size());
        assertEquals(300, last(seen).get(0).quantity);

        new DrinkLogRepository.DeleteDrinkLogTask(dao).execute(last(seen).get(0));
        assertEquals(0, last(seen).size());
        // The delete leaves two of the three rows in the whole table.
        assertEquals(2, stats.countLogsBetween(new Date(0), to));
    }

    @Test
    public void dailyLogsInsertUpdateAndQueries() {
        DailyLogViewModel daily = new DailyLogViewModel(app);
        Date today = new Date(), yesterday = new Date(today.getTime() - DAY);
        // A two-second window around now, so yesterday's row falls outside it.
        Date from = new Date(today.getTime() - 1000), to = new Date(today.getTime() + 1000);
        List<List<DrinkEntry>> all = observe(daily.getAllLogs());
        List<List<DrinkEntry>> range = observe(daily.getLogsBetween(from, to));

        daily.insertLog(new DrinkEntry(today, 500));
        daily.insertLog(new DrinkEntry(yesterday, 1800));
        assertEquals(2, last(all).size());
        assertEquals(1800, last(all).get(0).drinkTotal); // oldest first
        assertEquals(500, last(range).get(0).drinkTotal);

        // Reads the single row in the range synchronously; the update then re-emits both observed
        // queries.
        DrinkEntry entry = daily.repository.getDailyLogBetween(from, to);
        entry.drinkTotal = 750;
        daily.updateLog(entry);
        assertEquals(750, daily.repository.getDailyLogBetween(from, to).drinkTotal);
        assertEquals(750, last(range).get(0).drinkTotal);
        assertEquals(2, last(all).size());
        // No row in the range gives null.
        assertNull(daily.repository.getDailyLogBetween(new Date(0), new Date(1000)));
    }

    @Test
    public void userDataInsertReadAndUpdate() {
        UserDataViewModel users = new UserDataViewModel(app);
        List<AchievementStatus> seen = observe(users.observeUserData());
        // An empty user table delivers null rather than an empty value.
        assertNull(last(seen));
        assertNull(users.getUserData());

        new UserDataRepository.InsertUserDataTask(users.repository.dao).execute(
                new AchievementStatus(1, 70, "kg,ml", "07:00", "22:00", "0,0", 0, 0, "100,200,300,400,500"));
        AchievementStatus user = users.getUserData();
        assertEquals("22:00", user.sleepTime);
        assertEquals("100,200,300,400,500", last(seen).quantities);

        user.weight = 80;
        user.currentLongestChain = 3;
        user.bestLongestChain = 5;
        users.updateUserData(user);
        AchievementStatus read = users.getUserData();
        // The update keeps the row's id and writes the changed fields in place.
        assertEquals(user.id, read.id);
        assertEquals(80, read.weight);
        assertEquals(5, read.bestLongestChain);
        assertEquals(3, last(seen).currentLongestChain);
    }

    @Test
    public void existingVersionOneDatabaseOpensWithItsRows() {
        // Builds the tables by hand under the name the app's database uses, before any view model
        // opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("waterDrinkReminderDB"), null);
        old.execSQL("CREATE TABLE IF NOT EXISTS `drinkLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `quantity` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE IF NOT EXISTS `dailyLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `value` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE IF NOT EXISTS `userData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gender` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `measureUnit` TEXT, `wakeUpTime` TEXT, `sleepTime` TEXT, `achievements` TEXT, `currentLongestChain` INTEGER NOT NULL, `bestLongestChain` INTEGER NOT NULL, `quantities` TEXT)");
        old.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room checks this identity hash against its compiled schema when it opens the file, and
        // the reads below depend on the file being accepted.
        old.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b66465e7f4db7f3f956676d0f999f7f6')");
        // Time 1000 ms falls inside the [0, 2000] count below.
        old.execSQL("INSERT INTO drinkLogs (time, quantity) VALUES (?, ?)", new Object[]{1000L, 330});
        old.execSQL("INSERT INTO userData (gender, weight, measureUnit, currentLongestChain, bestLongestChain) VALUES (?, ?, ?, ?, ?)",
                new Object[]{0, 60, "lbs,fl oz", 2, 9});
        // Sets SQLite's user_version, which Room reads as the schema version.
        old.setVersion(1);
        old.close();

        assertEquals(9, new UserDataViewModel(app).getUserData().bestLongestChain);
        assertEquals(1, new DrinkStatsViewModel(app).countLogsBetween(new Date(0), new Date(2000)));
        // The daily table was created empty, so the range read gives null.
        assertNull(new DailyLogViewModel(app).repository.getDailyLogBetween(new Date(0), new Date()));
    }
}
