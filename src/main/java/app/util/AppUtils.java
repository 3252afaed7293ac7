package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.room.util.CursorUtil;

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

    // ---- statistics ranges (issue 8) ----

    // ---- reminders and notifications (issue 7) ----

    // ---- widgets and quick controls (issue 11) ----

    // ---- licence and start (issue 5) ----

    // ---- backups (issue 12) ----
}
