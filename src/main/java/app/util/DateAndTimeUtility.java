/*
 * Turns times into text: a file-name timestamp for backups and a relative phrase such as minutes
 * ago.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAndTimeUtility {

    /** Names a backup: the current time, sortable and safe in a file name. */
    public static String getCurrentTimeString() {
        // Locale.US keeps the digits ASCII on any device, and the fields run largest first, so the
        // names sort by time.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }

    /** "5 minutes ago" and the like. */
    public static String getAgoText(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
