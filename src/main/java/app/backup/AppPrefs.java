/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each tied to one fixed
 * key and a default that applies while the key is unset. Volumes and weights are stored in metric
 * units (millilitres and grams). They are converted to ounces or pounds on read whenever isMetric
 * finds that the volume unit is not "ml". getInstance hands out one shared object, and other
 * classes reach the preferences field through it. checkDailyReset is meant to run on each app
 * entry: it zeroes the day's values when the stored last-entry time is not today, then records the
 * current time.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;

import app.common.EventUtils;

import java.util.Calendar;

public class AppPrefs {
    /**
     * Created lazily by getInstance from the first Context passed in; the Context argument of
     * later calls is ignored.
     */
    public static AppPrefs instance;
    /**
     * Public so that other classes can write keys this class has no setter for, as LicenceChecker
     * does for proLicenceVerified.
     */
    public final SharedPreferences preferences;

    public AppPrefs(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null)
                    instance = new AppPrefs(context);
            }
        }
        return instance;
    }

    public int getSoundIndex() {
        return preferences.getInt("sound_index", 0);
    }

    public void setSoundIndex(int soundIndex) {
        EventUtils.putInt(preferences, "sound_index", soundIndex);
    }

    /**
     * Hour and minute are stored under separate keys; getReminderEndTime reads them back with
     * defaults 22 and 0.
     */
    public void setReminderEndTime(int hour, int minute) {
        EventUtils.putInt(preferences, "reminder_end_hour", hour);
        EventUtils.putInt(preferences, "reminder_end_minute", minute);
    }

    public String getDriveMail() {
        return preferences.getString("drive_mail", "");
    }

    public boolean isReminderEnabled() {
        return preferences.getBoolean("reminder", true);
    }

    public void setAchievementsList(String list) {
        preferences.edit().putString("achievements_list", list).apply();
    }

    public void setShareAchievementSnackbarShown(boolean shown) {
        EventUtils.putBoolean(preferences, "shareAchievementSnackbarShown", shown);
    }

    /**
     * Stored in millilitres; for imperial users 500 ml becomes round(500 / 29.574) = 17 ounces.
     */
    public int getTodayDrinkValue() {
        int todayDrinkValue = preferences.getInt("today_drink_value", 0);

        if (!isMetric())
            todayDrinkValue = mlToOunces(todayDrinkValue);

        return todayDrinkValue;
    }

    public boolean isNotificationVibrationEnabled() {
        return preferences.getBoolean("notification_vibration", true);
    }

    public int getNumberOfTimesWaterAdded() {
        return preferences.getInt("numberOfTimesWaterAdded", 0);
    }

    /**
     * Reads the counter (0 if unset), adds step and writes the sum back; checkDailyReset advances
     * it by 1 per new day while it is below 3.
     */
    public void incrementHuaweiDialogCounter(int step) {
        preferences.edit().putInt("huawei_protected_apps_dialog_counter", preferences.getInt("huawei_protected_apps_dialog_counter", 0) + step).apply();
    }

    public String getBasePrice() {
        return preferences.getString("basePrice", "N/A");
    }

    /**
     * Builds today's date with the stored start hour and minute (default 08:00) and seconds
     * zeroed; milliseconds keep whatever Calendar.getInstance returned.
     */
    public Calendar getReminderStartTime() {
        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.HOUR_OF_DAY, preferences.getInt("reminder_start_hour", 8));
        startTime.set(Calendar.MINUTE, preferences.getInt("reminder_start_minute", 0));
        startTime.set(Calendar.SECOND, 0);
        return startTime;
    }

    public void setQuantities(String quantities) {
        preferences.edit().putString("quantities", quantities).apply();
    }

    /**
     * LicenceChecker calls this on a refused licence or when checkAccess throws a
     * NullPointerException; the count starts from 0 if unset.
     */
    public void incrementLicenceVerificationAttempts() {
        preferences.edit().putInt("licenceVerificationAttempts", preferences.getInt("licenceVerificationAttempts", 0) + 1).apply();
    }

    public int getThemeMode() {
        // night mode defaults: 3 = auto by battery saver, -1 = follow system, 1 = always light
        return preferences.getInt("theme_mode",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1 ?
                        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY : Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Takes the part after ", " in the measure units string, so the default "kg, ml" counts as
     * metric; the stored string must contain ", " or index 1 is out of bounds.
     */
    public boolean isMetric() {
        return getMeasureUnits().split(", ")[1].equals("ml");
    }

    /**
     * weight_value is in grams; it is rounded to whole kilograms and multiplied by 33 ml for
     * gender 0, or by 30 ml otherwise, so the default 65000 g gives 65 × 33 = 2145 ml.
     */
    public void updateDrinkTarget() {
        if (getGender() == 0)
            setDrinkTarget(Math.round(preferences.getInt("weight_value", 65000) / 1000f) * 33);
        else
            setDrinkTarget(Math.round(preferences.getInt("weight_value", 65000) / 1000f) * 30);
    }

    public void incrementOppoDialogCounter(int step) {
        preferences.edit().putInt("oppo_notification_settings_dialog_counter", preferences.getInt("oppo_notification_settings_dialog_counter", 0) + step).apply();
    }

    public void setReminderSound(String sound) {
        preferences.edit().putString("reminder_sound", sound).apply();
    }

    public boolean isShowRatingEnabled() {
        return preferences.getBoolean("showRatingEnabled", true);
    }

    public void setShowRatingEnabled(boolean enabled) {
        EventUtils.putBoolean(preferences, "showRatingEnabled", enabled);
    }

    public void setReminderEnabled(boolean enabled) {
        EventUtils.putBoolean(preferences, "reminder", enabled);
    }

    /**
     * Rounds to the nearest pound: 65000 g / 453.592 ≈ 143.3, giving 143.
     */
    public int gramsToPounds(int value) {
        return Math.round(value / 453.592f);
    }

    public int getAllTimeDrunkValue() {
        return preferences.getInt("all_time_drunk_value", 0);
    }

    public int getGender() {
        return preferences.getInt("gender", 0);
    }

    /**
     * Recomputes the weight-based goal the same way updateDrinkTarget does instead of reading
     * drink_target, then converts it for non-metric users: 2145 ml becomes round(2145 / 29.574) =
     * 73 oz.
     */
    public int getDailyGoal() {
        int dailyGoal;

        if (getGender() == 0)
            dailyGoal = Math.round(preferences.getInt("weight_value", 65000) / 1000f) * 33;
        else
            dailyGoal = Math.round(preferences.getInt("weight_value", 65000) / 1000f) * 30;

        if (!isMetric())
            dailyGoal = mlToOunces(dailyGoal);

        return dailyGoal;
    }

    public void setLastUsedQuantityIndex(int index) {
        EventUtils.putInt(preferences, "last_used_quantity_index", index);
    }

    public int getLanguageOptions() {
        return preferences.getInt("language_options", -1);
    }

    public void setGender(int value) {
        EventUtils.putInt(preferences, "gender", value);
    }

    public boolean isPermanentNotificationEnabled() {
        return preferences.getBoolean("permanent_notification", false);
    }

    public String getBackupAgent() {
        return preferences.getString("backup_agent", "");
    }

    public int getLastUsedQuantityIndex() {
        return preferences.getInt("last_used_quantity_index", 1);
    }

    public void setLastTodayDrinkValue(int value) {
        EventUtils.putInt(preferences, "last_today_drink_value", value);
    }

    public boolean isProUnlockPurchased() {
        return preferences.getBoolean("proUnlockPurchased", true);
    }

    /**
     * If last_enter_time was never stored, its default is the current time, which
     * DateUtils.isToday accepts, so the very first call resets nothing.
     */
    public void checkDailyReset(Context context) {
        if (!DateUtils.isToday(preferences.getLong("last_enter_time", System.currentTimeMillis()))) {
            preferences.edit().putBoolean("well_done_dialog", false).apply();
            setLastTodayDrinkValue(0);
            setTodayDrinkValue(0);

            // Each device-specific dialog counter advances once per new day and re-arms its
            // shown-today flag, but only while the counter is below 3; after that the flag is no
            // longer reset here.
            if (preferences.getInt("huawei_protected_apps_dialog_counter", 0) < 3) {
                incrementHuaweiDialogCounter(1);
                EventUtils.putBoolean(preferences, "huawei_protected_apps_dialog_shown_today", false);
            }
            if (preferences.getInt("oppo_notification_settings_dialog_counter", 0) < 3) {
                incrementOppoDialogCounter(1);
                EventUtils.putBoolean(preferences, "oppo_notification_settings_dialog_shown_today", false);
            }

            // Reached only on a day change, after the day's values have been zeroed.
            QuickControlsUpdateService.updateQuickControls(context);
        }
        // Written on every call, whether or not a reset happened, so the next call compares
        // against this entry.
        long now = System.currentTimeMillis();
        preferences.edit().putLong("last_enter_time", now).apply();
    }

    public String getDropboxToken() {
        return preferences.getString("dropbox_token", "");
    }

    /**
     * Same read-then-write pattern as the other counters, starting from 0 when unset.
     */
    public void incrementWaterAddedCount() {
        preferences.edit().putInt("numberOfTimesWaterAdded", getNumberOfTimesWaterAdded() + 1).apply();
    }

    public void setThemeMode(int themeMode) {
        EventUtils.putInt(preferences, "theme_mode", themeMode);
    }

    /**
     * Uses 29.574 ml per fluid ounce and rounds to the nearest whole number; with ouncesToMl a
     * round trip can drift: 500 ml → 17 oz → 503 ml.
     */
    public int mlToOunces(int ml) {
        return (int) Math.round(ml / 29.574);
    }

    public String getDropboxMail() {
        return preferences.getString("dropbox_mail", "");
    }

    public boolean isNotificationSoundEnabled() {
        return preferences.getBoolean("notification_sound", true);
    }

    /**
     * Falls back to the current time when never stored, so before it is written the app appears to
     * have been first entered now.
     */
    public long getFirstEnterTime() {
        return preferences.getLong("first_enter_time", System.currentTimeMillis());
    }

    public int ouncesToMl(int ounces) {
        return (int) Math.round(ounces * 29.574);
    }

    public void setDrinkTarget(int drinkTarget) {
        EventUtils.putInt(preferences, "drink_target", drinkTarget);
    }

    /**
     * Starts from the current date and time, then replaces the day of year (default today), the
     * hour (default 8) and the minute (default 0); seconds and the year stay as they are now.
     */
    public Calendar getNextReminderTime() {
        Calendar nextReminderTime = Calendar.getInstance();
        nextReminderTime.set(Calendar.DAY_OF_YEAR, preferences.getInt("next_reminder_day", nextReminderTime.get(Calendar.DAY_OF_YEAR)));
        nextReminderTime.set(Calendar.HOUR_OF_DAY, preferences.getInt("next_reminder_hour", 8));
        nextReminderTime.set(Calendar.MINUTE, preferences.getInt("next_reminder_minute", 0));
        return nextReminderTime;
    }

    public String getMeasureUnits() {
        return preferences.getString("measure_units", "kg, ml");
    }

    public boolean isProLicenceVerified() {
        return preferences.getBoolean("proLicenceVerified", false);
    }

    /**
     * Seconds are set to 59 rather than 0, so a stored end of 22:00 yields 22:00:59 today.
     */
    public Calendar getReminderEndTime() {
        Calendar endTime = Calendar.getInstance();
        endTime.set(Calendar.HOUR_OF_DAY, preferences.getInt("reminder_end_hour", 22));
        endTime.set(Calendar.MINUTE, preferences.getInt("reminder_end_minute", 0));
        endTime.set(Calendar.SECOND, 59);
        return endTime;
    }

    public int getReminderIntervalMinutes() {
        return preferences.getInt("reminder_interval_minutes", 30);
    }

    public void setTodayDrinkValue(int value) {
        EventUtils.putInt(preferences, "today_drink_value", value);
    }

    public int getReminderIntervalHours() {
        return preferences.getInt("reminder_interval_hours", 1);
    }

    /**
     * Reads the stored target (default 2300 ml), which updateDrinkTarget and setDrinkTarget write,
     * and converts it when not metric: 2300 ml becomes 78 oz.
     */
    public int getDailyDrinkTarget() {
        int dailyDrinkTarget = preferences.getInt("drink_target", 2300);

        if (!isMetric())
            dailyDrinkTarget = mlToOunces(dailyDrinkTarget);

        return dailyDrinkTarget;
    }

    public String getChannelId() {
        return preferences.getString("channel_id", "drinkwaterreminder_channel");
    }

    public void setReminderStartTime(int hour, int minute) {
        EventUtils.putInt(preferences, "reminder_start_hour", hour);
        EventUtils.putInt(preferences, "reminder_start_minute", minute);
    }

    /**
     * Weight is stored in grams and returned as whole kilograms or pounds, e.g. 65000 → 65 kg or
     * 143 lb.
     */
    public int getWeight() {
        int weight = preferences.getInt("weight_value", 65000);
        return isMetric() ? Math.round(weight / 1000f) : gramsToPounds(weight);
    }

    public String getAchievementsList() {
        // The default is a string of nine '0' characters.
        return preferences.getString("achievements_list", "000000000");
    }

    public String getQuantities() {
        // Comma-separated millilitre amounts; QuantityHelper.addQuantity and removeQuantityAt
        // return them sorted in ascending order.
        return preferences.getString("quantities", "100,200,300,400,500");
    }

    public int getLicenceVerificationAttempts() {
        return preferences.getInt("licenceVerificationAttempts", 0);
    }

    /**
     * Expected in the form "weight, volume", like the default "kg, ml", because isMetric and
     * QuantityHelper.getMeasureUnitLabel split it on ", ".
     */
    public void setMeasureUnits(String measureUnits) {
        preferences.edit().putString("measure_units", measureUnits).apply();
    }

    public int getWidgetBackgroundOpacity() {
        return preferences.getInt("widgetBackgroundOpacity", 38);
    }

    public int getWidgetProgressOpacity() {
        return preferences.getInt("widgetProgressOpacity", 54);
    }

    public void setWidgetSettingsChanged(boolean changed) {
        EventUtils.putBoolean(preferences, "widgetSettingsChanged", changed);
    }
}
