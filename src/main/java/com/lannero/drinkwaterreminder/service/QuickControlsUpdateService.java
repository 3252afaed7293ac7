package com.lannero.drinkwaterreminder.service;

import android.content.Context;
import android.content.Intent;

/**
 * Redraws what shows today's intake outside the app: every home-screen widget and the
 * quick-controls notification; and adds the selected glass from a widget or the notification.
 */
public class QuickControlsUpdateService {

    public static void updateQuickControls(Context context) {
        // filled by the widgets issue (11)
    }

    public static void addDrink(Context context, Intent intent) {
        // filled by the widgets issue (11)
    }
}
