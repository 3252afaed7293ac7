package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.room.util.CursorUtil;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.lannero.drinkwaterreminder.receiver.ReminderReceiver;
import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;

import app.backup.AppPrefs;
import app.backup.QuantityHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

/**
 * Static helpers the whole app shares: dates and day ranges, cursor columns, time formatting,
 * theme colours, tooltips, and (in their own sections below) reminders, widgets and backups.
 */
public class AppUtils {

    // ---- data layer ----

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Date timestampToDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }

    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }

    // ---- days ----

    /** The moment that lies the given number of days before now. */
    public static Date getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    /** The first and the last millisecond of the day of the given date. */
    public static List<Date> getDateRange(Date date) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        setStartOfDay(start);
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        setEndOfDay(end);
        List<Date> range = new ArrayList<>();
        range.add(start.getTime());
        range.add(end.getTime());
        return range;
    }

    public static List<Date> getTodayRange() {
        return getDateRange(new Date());
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null)
            return false;
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    // ---- time formatting ----

    public static String formatTime(Context context, Calendar time) {
        return formatTime(context, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    /** Hours and minutes in the device's 12- or 24-hour style. */
    public static String formatTime(Context context, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    // ---- theme and views ----

    public static boolean isDarkTheme(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The colour that the given theme attribute names. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0)
            return context.getResources().getColor(value.resourceId, context.getTheme());
        return value.data;
    }

    public static void setTooltipText(View view, String text) {
        TooltipCompat.setTooltipText(view, text);
    }

    public static void tintRatingBar(RatingBar ratingBar) {
        ratingBar.setProgressTintList(ColorStateList.valueOf(
                ratingBar.getContext().getResources().getColor(R.color.colorAccent, null)));
    }

    /** The activity behind a view's or a fragment's context. */
    @SuppressWarnings("unchecked")
    public static <T extends FragmentActivity> T getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (T) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---- statistics ranges ----

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /** The calendar week (from the locale's first weekday) that holds the date. */
    public static List<Date> getWeekRange(Date date) {
        Calendar start = getCalendar();
        start.setTime(date);
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
        return getPeriodRange(start, Calendar.WEEK_OF_YEAR);
    }

    public static List<Date> getMonthRange(Date date) {
        Calendar start = getCalendar();
        start.setTime(date);
        start.set(Calendar.DAY_OF_MONTH, 1);
        return getPeriodRange(start, Calendar.MONTH);
    }

    public static List<Date> getYearRange(Date date) {
        Calendar start = getCalendar();
        start.setTime(date);
        start.set(Calendar.DAY_OF_YEAR, 1);
        return getPeriodRange(start, Calendar.YEAR);
    }

    /** The range before a mode picks one: this week. */
    public static List<Date> getDefaultRange() {
        return getWeekRange(new Date());
    }

    /** From the start of the given day to the last millisecond before one period later. */
    private static List<Date> getPeriodRange(Calendar start, int period) {
        setStartOfDay(start);
        Calendar end = (Calendar) start.clone();
        end.add(period, 1);
        end.add(Calendar.MILLISECOND, -1);
        List<Date> range = new ArrayList<>();
        range.add(start.getTime());
        range.add(end.getTime());
        return range;
    }

    /** Calendar days from the day of the first time to the day of the second. */
    public static int daysBetween(long from, long to) {
        Calendar start = getCalendar();
        start.setTimeInMillis(from);
        setStartOfDay(start);
        Calendar end = getCalendar();
        end.setTimeInMillis(to);
        setStartOfDay(end);
        return (int) Math.round((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000d);
    }

    /** The days of the range (both ends counted) from the first launch day up to today. */
    public static int countTrackedDays(Calendar start, Calendar end, long firstLaunchTime) {
        long from = Math.max(start.getTimeInMillis(), firstLaunchTime);
        long to = Math.min(end.getTimeInMillis(), System.currentTimeMillis());
        return from > to ? 0 : daysBetween(from, to) + 1;
    }

    // ---- reminders and notifications ----

    private static final int REMINDER_NOTIFICATION_ID = 1;
    private static final int QUICK_CONTROLS_NOTIFICATION_ID = 2;
    private static final long[] VIBRATION = {0, 300, 200, 300};

    public static void cancelReminders(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(reminderAlarmIntent(context));
    }

    /** Sets the alarm for the next reminder time and keeps that time in the next_reminder_* preferences. */
    public static void scheduleNextReminder(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (!prefs.isReminderEnabled())
            return;
        Calendar next = nextReminderTime(prefs, Calendar.getInstance());
        prefs.preferences.edit().putInt("next_reminder_day", next.get(Calendar.DAY_OF_YEAR))
                .putInt("next_reminder_hour", next.get(Calendar.HOUR_OF_DAY))
                .putInt("next_reminder_minute", next.get(Calendar.MINUTE)).apply();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // exact when the system allows it (API 31+ asks for SCHEDULE_EXACT_ALARM), inexact otherwise
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), reminderAlarmIntent(context));
        else
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), reminderAlarmIntent(context));
    }

    /**
     * The first slot after now of start, start + interval, ... up to the end time; past the last
     * slot, or once the goal is reached without further reminders, the next day's start.
     */
    static Calendar nextReminderTime(AppPrefs prefs, Calendar now) {
        int interval = Math.max(1, prefs.preferences.getInt("reminder_interval", 90));
        int start = prefs.getReminderStartTime().get(Calendar.HOUR_OF_DAY) * 60 + prefs.getReminderStartTime().get(Calendar.MINUTE);
        int end = prefs.getReminderEndTime().get(Calendar.HOUR_OF_DAY) * 60 + prefs.getReminderEndTime().get(Calendar.MINUTE);
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        Calendar next = (Calendar) now.clone();
        if (end < start) // the reminder hours run past midnight
            end += 24 * 60;
        if (minute < start && minute + 24 * 60 <= end) { // after midnight, still in yesterday's hours
            minute += 24 * 60;
            next.add(Calendar.DAY_OF_YEAR, -1);
        }
        int slot = start;
        while (slot <= minute)
            slot += interval;
        if (slot > end || remindersDoneToday(prefs)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
            slot = start;
        }
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, slot);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        return next;
    }

    /** The daily goal is reached and the further-reminder switch is off. */
    private static boolean remindersDoneToday(AppPrefs prefs) {
        return !prefs.preferences.getBoolean("further_reminder", false)
                && prefs.getTodayDrinkValue() >= prefs.getDailyDrinkTarget();
    }

    /** The reminder, with today's intake and the quick controls; redraw updates it without alerting again. */
    public static void showReminderNotification(Context context, boolean redraw, boolean ongoing) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (!redraw && remindersDoneToday(prefs))
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = quickControlsBuilder(context, reminderChannel(context, prefs, manager))
                .setContentTitle(context.getString(R.string.reminder_notification_title))
                .setContentIntent(PendingIntent.getActivity(context, 0, getOpenAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true).setOngoing(ongoing).setOnlyAlertOnce(redraw)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(prefs.isNotificationSoundEnabled() ? Uri.parse(getSoundUri(context, prefs.getSoundIndex())) : null);
        builder.setVibrate(prefs.isNotificationVibrationEnabled() ? VIBRATION : null);
        manager.notify(REMINDER_NOTIFICATION_ID, builder.build());
    }

    /** The reminder channel; a channel keeps its first sound and vibration, so a change gets a new one. */
    private static String reminderChannel(Context context, AppPrefs prefs, NotificationManager manager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return prefs.getChannelId();
        if (prefs.preferences.getBoolean("channel_changed", false)) {
            manager.deleteNotificationChannel(prefs.getChannelId());
            prefs.preferences.edit().putString("channel_id", "drinkwaterreminder_channel_" + System.currentTimeMillis())
                    .putBoolean("channel_changed", false).apply();
        }
        if (manager.getNotificationChannel(prefs.getChannelId()) == null) {
            NotificationChannel channel = new NotificationChannel(prefs.getChannelId(),
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(prefs.isNotificationSoundEnabled() ? Uri.parse(getSoundUri(context, prefs.getSoundIndex())) : null,
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            channel.enableVibration(prefs.isNotificationVibrationEnabled());
            channel.setVibrationPattern(prefs.isNotificationVibrationEnabled() ? VIBRATION : null);
            manager.createNotificationChannel(channel);
        }
        return prefs.getChannelId();
    }

    public static boolean isReminderNotificationShown(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return false;
        for (StatusBarNotification notification : ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
            if (notification.getId() == REMINDER_NOTIFICATION_ID)
                return true;
        return false;
    }

    public static void cancelPermanentNotification(Context context, boolean unused) {
        NotificationManagerCompat.from(context).cancel(QUICK_CONTROLS_NOTIFICATION_ID);
    }

    /** Today's intake with the add and arrow buttons; ongoing (and shown again when removed) while permanent. */
    public static void showQuickControlsNotification(Context context, boolean silent) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "quick_controls", context.getString(R.string.quick_controls_channel_name), NotificationManager.IMPORTANCE_LOW));
        NotificationCompat.Builder builder = quickControlsBuilder(context, "quick_controls")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(quickControl(context, Intent.ACTION_MAIN))
                .setOnlyAlertOnce(silent).setOngoing(prefs.isPermanentNotificationEnabled());
        if (prefs.isPermanentNotificationEnabled())
            builder.setDeleteIntent(quickControl(context, "com.lannero.drinkwaterreminder.util.NOTIFICATION_DELETED"));
        NotificationManagerCompat.from(context).notify(QUICK_CONTROLS_NOTIFICATION_ID, builder.build());
    }

    private static NotificationCompat.Builder quickControlsBuilder(Context context, String channelId) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(context.getString(R.string.notification_drunk_today, prefs.getTodayDrinkValue(),
                        prefs.getDailyDrinkTarget(), QuantityHelper.getMeasureUnitLabel(context, 2)))
                .addAction(0, "<", quickControl(context, "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED"))
                .addAction(0, "+ " + QuantityHelper.getQuantityLabel(context, prefs.getLastUsedQuantityIndex()),
                        quickControl(context, "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_ADD_BUTTON_CLICKED"))
                .addAction(0, ">", quickControl(context, "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED"));
    }

    private static PendingIntent quickControl(Context context, String action) {
        Intent intent = new Intent(action).putExtra("isNotification", true)
                .setClassName(context, "com.lannero.drinkwaterreminder.receiver.QuickControlsReceiver");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent reminderAlarmIntent(Context context) {
        Intent intent = new Intent("com.lannero.drinkwaterreminder.util.SHOW_REMINDER_NOTIFICATION", null, context, ReminderReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** 0 water, 1 dew drops, 2 bubbles (the app's tones), 3 the system's notification sound. */
    public static String getSoundUri(Context context, int index) {
        int[] sounds = {R.raw.water, R.raw.dew_drops, R.raw.bubbles};
        if (index >= 0 && index < sounds.length)
            return "android.resource://" + context.getPackageName() + "/" + sounds[index];
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    }

    public static String getSoundName(Context context, int index) {
        int[] names = {R.string.sound_water, R.string.sound_dew_drops, R.string.sound_bubbles, R.string.sound_system_default};
        return context.getString(names[index >= 0 && index < names.length ? index : 0]);
    }

    /** The time of the next reminder, or "Off" while reminders are off. */
    public static String getNextReminderText(Context context, long time) {
        if (!AppPrefs.getInstance(context).isReminderEnabled())
            return context.getString(R.string.next_reminder_off);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatTime(context, calendar);
    }

    /** The next reminder as the widgets show it. */
    public static String formatNextReminderTime(Context context, Calendar time) {
        return getNextReminderText(context, time.getTimeInMillis());
    }

    /** Run by StartupTask: re-arms the reminders (only when their stored time has passed, if asked) and the permanent notification. */
    public static void initialize(Context context, boolean onlyWhenPassed) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        if (!onlyWhenPassed || prefs.getNextReminderTime().before(Calendar.getInstance()))
            scheduleNextReminder(context);
        if (prefs.isPermanentNotificationEnabled())
            showQuickControlsNotification(context, true);
    }

    // ---- widgets and quick controls ----

    /** Opens the app at its main screen, as the launcher does. */
    public static Intent getOpenAppIntent(Context context) {
        return getOpenAppActionIntent(context, Intent.ACTION_MAIN);
    }

    /** Opens MainActivity with the given action, which its handleIntent acts on. */
    public static Intent getOpenAppActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClassName(context, "com.lannero.drinkwaterreminder.activity.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** The pro licence is still unverified after 5 or more checks: the app must open to run it. */
    public static boolean isProLicenceCheckNeeded(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        return !prefs.isProLicenceVerified() && prefs.getLicenceVerificationAttempts() >= 5;
    }

    // ---- licence and start ----

    /** Stores the intro's choices as shown, the untouched defaults included. */
    public static void savePreferences(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        prefs.preferences.edit()
                .putInt("gender", prefs.getGender())
                .putString("measure_units", prefs.getMeasureUnits())
                .putInt("weight_value", prefs.preferences.getInt("weight_value", 65000))
                .putInt("reminder_start_hour", prefs.getReminderStartTime().get(Calendar.HOUR_OF_DAY))
                .putInt("reminder_start_minute", prefs.getReminderStartTime().get(Calendar.MINUTE))
                .putInt("reminder_end_hour", prefs.getReminderEndTime().get(Calendar.HOUR_OF_DAY))
                .putInt("reminder_end_minute", prefs.getReminderEndTime().get(Calendar.MINUTE))
                .apply();
    }

    /** Tints the platform's overscroll glow or edge drawable (pre-Lollipop) transparent. */
    public static void hideOverscroll(Activity activity, int drawableId) {
        if (drawableId != 0) {
            activity.getResources().getDrawable(drawableId)
                    .setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_IN);
        }
    }

    // ---- backups ----
    /** The error for a failed sign-in result: resolvable when the status carries a resolution. */
    public static Exception resolveAccount(Status status) {
        return status.hasResolution() ? new ResolvableApiException(status)
                : new ApiException(status);
    }
}
