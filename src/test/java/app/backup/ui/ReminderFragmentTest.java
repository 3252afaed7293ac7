/*
 * Hosts ReminderFragment in a plain AppCompatActivity under Robolectric and checks what its
 * controls leave behind: the stored interval and the scheduled alarm, the notification channel's
 * sound and vibration, and the permanent notification with its actions. Each test builds its own
 * activity after clearing or resetting AppPrefs, so the singleton is made from that test's
 * context. System services are inspected through Robolectric shadows, and tearDown resets TestApp
 * after each test.
 */
package app.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.TestApp;
import app.backup.AppPrefs;
import app.dialog.NotificationSoundDialog;
import app.dialog.ReminderIntervalDialog;
import app.util.AppUtils;
import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.lannero.drinkwaterreminder.receiver.ReminderReceiver;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The reminder screen: a new interval re-arms the alarm; sound and vibration; the quick controls. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFragmentTest {

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    @Test
    public void intervalChangeReschedules() {
        // Clearing the singleton makes getInstance build it again, so the screen shows the default
        // interval of 90.
        AppPrefs.instance = null;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReminderFragment()).commitNow();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        TextView interval = activity.findViewById(R.id.fragment_reminder_interval_minutes_text);
        assertEquals("90", interval.getText().toString());
        // No alarm is scheduled before the interval changes.
        assertNull(alarms.peekNextScheduledAlarm());

        interval.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReminderIntervalDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ReminderIntervalDialog)
                dialog = (ReminderIntervalDialog) fragment;
        assertNotNull(dialog);
        dialog.hoursPicker.setValue(2); // the user turns the hours picker from 1 to 2
        // The listener is called by hand alongside setValue with old value 1 and new 2, turning 90
        // minutes (1 h 30) into 150 (2 h 30).
        dialog.new HoursChangeListener().onValueChange(dialog.hoursPicker, 1, 2);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("150", interval.getText().toString());
        AppPrefs prefs = AppPrefs.getInstance(activity);
        // The new interval is both shown and stored.
        assertEquals(150, prefs.preferences.getInt("reminder_interval", 0));
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // The alarm must fire at the hour and minute getNextReminderTime reports.
        assertEquals(prefs.getNextReminderTime().get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(prefs.getNextReminderTime().get(Calendar.MINUTE), alarm.get(Calendar.MINUTE));
        // The alarm lies a whole number of 150-minute steps after 08:00, e.g. 13:00: 780 − 480 =
        // 300 = 2 × 150.
        assertEquals(0, (alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE) - 8 * 60) % 150);
    }

    @Test
    public void aNewSoundAndNoVibrationReachTheNextReminder() {
        AppPrefs.instance = null;
        // Every media source gets a 100 ms duration with no preparation delay, so a 200 ms idle
        // outlasts a preview.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the preview plays
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player created, so the check below covers each preview, not just the last
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        Intent reminder = new Intent("com.lannero.drinkwaterreminder.util.SHOW_REMINDER_NOTIFICATION");
        new ReminderReceiver().onReceive(activity, reminder); // a first reminder sets up its channel
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReminderFragment()).commitNow();

        activity.findViewById(R.id.sound_type_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ReminderFragment was added first, so the dialog is the second fragment.
        NotificationSoundDialog dialog = (NotificationSoundDialog) activity.getSupportFragmentManager().getFragments().get(1);
        dialog.getDialog().findViewById(R.id.radio_bubbles).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the preview ends
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        activity.findViewById(R.id.vibration_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.sound_bubbles), ((TextView) activity.findViewById(R.id.sound_type_name)).getText().toString());

        // Pausing and stopping the screen comes before the next reminder, which must pick up the
        // new settings on its own.
        screen.pause().stop(); // leaving the screen
        new ReminderReceiver().onReceive(activity, reminder);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is found through the id on the posted notification, so the check is on the
        // channel that reminder actually used.
        NotificationChannel channel = manager.getNotificationChannel(shadowOf(manager).getNotification(1).getChannelId());
        assertEquals(AppUtils.getSoundUri(activity, 2), channel.getSound().toString());
        // Turning the switch off leaves the channel without vibration.
        assertFalse(channel.shouldVibrate());
    }

    @Test
    public void thePermanentNotificationAddsTheGlassAndItsArrowsMoveIt() throws PendingIntent.CanceledException {
        // The returned application gives the notification manager read below.
        Application app = TestApp.reset();
        AppPrefs.getInstance(app).preferences.edit().putInt("drink_target", 2000).putString("quantities", "250,500")
                .putInt("last_used_quantity_index", 0).commit();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReminderFragment()).commitNow();
        activity.findViewById(R.id.permanent_notification_switch).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Turning the switch on posts the control notification with today's total and the selected
        // glass.
        Notification controls = shadowOf(manager).getNotification(2);
        assertEquals("Today: 0 / 2000 ml", shadowOf(controls).getContentText());
        assertEquals("+ 250ml", controls.actions[1].title.toString());

        // Sending the action's PendingIntent the same way Android does adds one 250 ml glass to
        // the database.
        controls.actions[1].actionIntent.send(); // the '+', as Android sends it
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor cursor = AppDatabase.instance.query("SELECT sum(quantity) FROM drinkLogs", null)) {
            cursor.moveToFirst();
            assertEquals(250, cursor.getInt(0));
        }
        // The notification is fetched again because it is reposted with the new total.
        controls = shadowOf(manager).getNotification(2);
        assertEquals("Today: 250 / 2000 ml", shadowOf(controls).getContentText());

        controls.actions[2].actionIntent.send(); // '>'
        shadowOf(Looper.getMainLooper()).idle();
        // The next arrow moves the selection from 250 to 500, the second quantity in "250,500".
        assertEquals("+ 500ml", shadowOf(manager).getNotification(2).actions[1].title.toString());
    }
}
