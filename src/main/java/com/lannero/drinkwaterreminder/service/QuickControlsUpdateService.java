/*
 * Keeps every quick-control surface in step with today's intake. Adding a drink reads the selected
 * glass from prefs and writes a drink log. It then creates or raises today's daily row and mirrors
 * that total into prefs. Last, it sends an update to each widget size and redraws the notification
 * when that is enabled.
 */
package com.lannero.drinkwaterreminder.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lannero.drinkwaterreminder.receiver.Widget1x1Provider;
import com.lannero.drinkwaterreminder.receiver.Widget2x1Provider;
import com.lannero.drinkwaterreminder.receiver.Widget2x2Provider;
import com.lannero.drinkwaterreminder.receiver.Widget3x2Provider;
import com.lannero.drinkwaterreminder.receiver.Widget4x1Provider;

import app.backup.AppPrefs;
import app.data.local.DailyLogRepository;
import app.data.local.DrinkLogRepository;
import app.events.DrinkEntry;
import app.events.DrinkLog;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

/**
 * Redraws what shows today's intake outside the app: every home-screen widget and the
 * quick-controls notification; and adds the selected glass from a widget or the notification.
 */
public class QuickControlsUpdateService {

    /**
     * Sends one update broadcast per widget size, so a new widget provider needs its own line
     * here.
     */
    public static void updateQuickControls(Context context) {
        Widget1x1Provider.sendUpdateBroadcast(context);
        Widget2x1Provider.sendUpdateBroadcast(context);
        Widget2x2Provider.sendUpdateBroadcast(context);
        Widget3x2Provider.sendUpdateBroadcast(context);
        Widget4x1Provider.sendUpdateBroadcast(context);
        // Skipped when the permanent notification is off, so this update doesn't recreate it.
        if (AppPrefs.getInstance(context).isPermanentNotificationEnabled())
            AppUtils.showQuickControlsNotification(context, true);
    }

    /**
     * Adds the selected glass (stored in ml) as the home screen does: a drink log, today's daily
     * row and today's total, then redraws the quick controls.
     */
    public static void addDrink(Context context, Intent intent) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Application application = (Application) context.getApplicationContext();
        // Glasses are a comma-separated ml list picked by the last used position: with "250,500"
        // and index 1, the glass added is 500. An index past the end or a non-number entry throws.
        int addQuantity = Integer.parseInt(prefs.getQuantities().split(",")[prefs.getLastUsedQuantityIndex()]);

        prefs.incrementWaterAddedCount();
        new DrinkLogRepository.InsertDrinkLogTask(new DrinkLogRepository(application).dao).execute(new DrinkLog(new Date(), addQuantity));

        DailyLogRepository dailyLogs = new DailyLogRepository(application);
        List<Date> today = AppUtils.getTodayRange();
        DrinkEntry todayLog = dailyLogs.getDailyLogBetween(today.get(0), today.get(1));
        // No row yet means this is today's first drink, so the row starts at this glass and not at
        // zero.
        if (todayLog == null) {
            todayLog = new DrinkEntry(new Date(), addQuantity);
            new DailyLogRepository.InsertDailyLogTask(dailyLogs.dao).execute(todayLog);
        } else {
            todayLog.drinkTotal += addQuantity;
            new DailyLogRepository.UpdateDailyLogTask(dailyLogs.dao).execute(todayLog);
        }
        // Set after either branch so prefs hold the same total as the row: 750 plus a 250 glass
        // stores 1000, which the redraw below then reads.
        prefs.setTodayDrinkValue(todayLog.drinkTotal);

        updateQuickControls(context);
    }
}
