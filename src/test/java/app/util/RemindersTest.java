/*
 * Checks how the next reminder time is picked from the stored window and step. It also checks what
 * a received reminder broadcast leaves behind, and how the bell, the reminder switch and the
 * periodic backup job cancel or re-arm the alarm. Each test starts from a fresh AppPrefs
 * singleton. Values are written straight into its SharedPreferences with commit, so the code under
 * test sees them before it runs. Alarms and notifications are read back from Robolectric's shadows
 * of the system services.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.lannero.drinkwaterreminder.receiver.ReminderReceiver;
import com.lannero.drinkwaterreminder.service.ReminderBackupJobService;

import app.TestApp;
import app.backup.AppPrefs;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Reminders from 08:00 to 22:00 every 90 minutes (the defaults): the next time, on/off, the broadcast. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the static singleton makes getInstance build an AppPrefs on this test's
        // application rather than reuse one left over from an earlier test.
        AppPrefs.instance = null;
        prefs = AppPrefs.getInstance(app);
    }

    /**
     * Seconds are set to 30 so that "now" falls mid-minute; Calendar.set leaves the millisecond
     * field at whatever the current time had.
     */
    private static Calendar at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, minute, 30);
        return calendar;
    }

    private void assertNext(Calendar expected, Calendar now) {
        // Only the expectation is zeroed, so nextReminderTime must return a whole minute even
        // though now carries 30 seconds and stray milliseconds.
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTime(), AppUtils.nextReminderTime(prefs, now).getTime());
    }

    @Test
    public void nextTimeAtTheDaysEdges() {
        assertNext(at(10, 8, 0), at(10, 6, 0));    // before the start
        assertNext(at(10, 12, 30), at(10, 12, 0)); // 08:00, 09:30, 11:00, 12:30
        assertNext(at(10, 11, 0), at(10, 9, 30));  // on a slot: the one after it
        assertNext(at(11, 8, 0), at(10, 21, 45));  // after the last slot (21:30)
        prefs.preferences.edit().putInt("reminder_end_hour", 1).commit(); // hours run past midnight
        // With the end moved to 01:00 the slots go on to 23:00 and 00:30, so from 23:45 the next
        // one is 00:30 on the following day.
        assertNext(at(11, 0, 30), at(10, 23, 45));
        // At 01:10 the last slot, 00:30, has passed and 02:00 would fall after the end, so the
        // next reminder is 08:00 the same day.
        assertNext(at(10, 8, 0), at(10, 1, 10));
        // goal reached: the next day, unless further reminders are on
        prefs.preferences.edit().putInt("reminder_end_hour", 22).putInt("today_drink_value", 2500).commit();
        // With 2500 drunk the day's reminders stop and the next one is tomorrow's 08:00; setting
        // further_reminder brings back the normal 12:30 slot.
        assertNext(at(11, 8, 0), at(10, 12, 0));
        prefs.preferences.edit().putBoolean("further_reminder", true).commit();
        assertNext(at(10, 12, 30), at(10, 12, 0));
    }

    @Test
    public void theBroadcastShowsTheReminderAndSetsTheNextOne() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // onReceive is called directly with the reminder action, so no broadcast routing takes
        // part.
        new ReminderReceiver().onReceive(app, new Intent("com.lannero.drinkwaterreminder.util.SHOW_REMINDER_NOTIFICATION"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, posted under id 1.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.reminder_notification_title),
                shadowOf(shadowOf(manager).getNotification(1)).getContentTitle());
        assertEquals(3, shadowOf(manager).getNotification(1).actions.length); // <, + glass, >
        assertTrue(AppUtils.isReminderNotificationShown(app));
        // After showing the reminder, the receiver schedules the following alarm at a time still
        // in the future.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
    }

    @Test
    public void theBellTheSwitchAndTheBackupJobFollowTheReminderState() {
        TestApp.reset();
        prefs = AppPrefs.getInstance(app);
        // the stored next time (today 00:00) has passed, as after a reboot
        prefs.preferences.edit().putBoolean("introShown", false).putInt("next_reminder_hour", 0).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReminderBackupJobService.isJobScheduled(app));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Each bell tap flips the reminder state: the first tap cancels the alarm and the second
        // schedules it again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reminder)); // the bell
        assertFalse(prefs.isReminderEnabled());
        assertNull(alarms.peekNextScheduledAlarm());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reminder));
        assertNotNull(alarms.peekNextScheduledAlarm());

        activity.onNavigationItemSelected(new RoboMenuItem(R.id.drawer_item_reminder));
        shadowOf(Looper.getMainLooper()).idle();
        // The switch sits in the toolbar menu's action view, which exists only once the reminder
        // screen is shown and the looper has been idled.
        SwitchCompat reminderSwitch = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_reminder_switch).getActionView().findViewById(R.id.reminder_switch);
        reminderSwitch.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        // Turning reminders off also disables the interval field on the reminder screen.
        assertFalse(activity.findViewById(R.id.fragment_reminder_interval_minutes_text).isEnabled());
        reminderSwitch.performClick();
        assertTrue(prefs.isReminderEnabled());

        // the periodic job re-arms the alarm once its stored time has passed
        AppUtils.cancelReminders(app);
        prefs.preferences.edit().putInt("next_reminder_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                .putInt("next_reminder_hour", 0).putInt("next_reminder_minute", 0).commit();
        // onStartJob is called with null parameters; afterwards only the alarm is checked.
        Robolectric.setupService(ReminderBackupJobService.class).onStartJob(null);
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());
        // The database singleton is closed and cleared so that the next test opens a new one on
        // its own application.
        AppDatabase.instance.close();
        AppDatabase.instance = null;
    }
}
