/*
 * Handles the scheduled reminder broadcast by running the daily reset check, refreshing the quick
 * controls and showing the reminder notification. It then schedules the next reminder, so each
 * delivery arms the following one.
 */
package com.lannero.drinkwaterreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.backup.AppPrefs;

import app.util.AppUtils;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.lannero.drinkwaterreminder.util.SHOW_REMINDER_NOTIFICATION".equals(intent.getAction())) {
            AppPrefs.getInstance(context).checkDailyReset(context);
            QuickControlsUpdateService.updateQuickControls(context);
            AppUtils.showReminderNotification(context, false, false);
            AppUtils.scheduleNextReminder(context);
        }
    }
}
