/*
 * Handles the broadcasts sent by the quick-control buttons on the widgets and in the quick
 * controls notification, and picks a branch by the intent action. The add button records a drink,
 * sends the user into the app for a licence check or the upgrade dialog, or opens the
 * custom-amount dialog. The arrows move the last used quantity index kept in AppPrefs, refresh the
 * quick controls and post an event on EventBus. Other actions open the app or re-post the deleted
 * notification, and afterwards a reminder notification that is showing is redrawn.
 */
package com.lannero.drinkwaterreminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.backup.EventBus;
import app.backup.AppPrefs;
import app.backup.QuantityHelper;

import app.common.EventUtils;

import app.util.AppUtils;

import com.lannero.drinkwaterreminder.service.QuickControlsUpdateService;

public class QuickControlsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AppPrefs appPrefs = AppPrefs.getInstance(context);

        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_ADD_BUTTON_CLICKED":
                    // The stored index can run one past the defined quantities. When it equals the
                    // count from countQuantities, the controls are on the extra custom-amount
                    // slot, and the else branch opens a dialog instead of adding a drink.
                    if (appPrefs.getLastUsedQuantityIndex() != QuantityHelper.countQuantities(appPrefs.getQuantities())) {
                        if (appPrefs.isProUnlockPurchased()) {
                            // Even when the unlock is recorded, a pending licence check opens the
                            // app with the licence-check action, and no drink is added on this
                            // tap.
                            if (AppUtils.isProLicenceCheckNeeded(context)) {
                                Intent buyProIntent = AppUtils.getOpenAppActionIntent(context, "com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED");
                                context.startActivity(buyProIntent);
                            } else {
                                QuickControlsUpdateService.addDrink(context, intent);
                            }
                        } else {
                            // A missing extra counts as false, so a tap without it is reported to
                            // the upgrade dialog as coming from the widget.
                            boolean isNotification = intent.hasExtra("isNotification") && intent.getBooleanExtra("isNotification", false);
                            String source = isNotification ? "notification" : "widget";

                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

                            // Si getLaunchIntentForPackage falla, crear intent manual
                            if (launchIntent == null) {
                                launchIntent = new Intent("com.lannero.drinkwaterreminder.util.ACTION_OPEN_GET_PRO_DIALOG");
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                launchIntent.setPackage(context.getPackageName());
                            }

                            // This is set after the null check, so both the launcher intent and
                            // the manual one open with the get-pro action and carry the source
                            // extra.
                            launchIntent.setAction("com.lannero.drinkwaterreminder.util.ACTION_OPEN_GET_PRO_DIALOG");
                            launchIntent.putExtra("source", source);

                            context.startActivity(launchIntent);

                            if (!appPrefs.isPermanentNotificationEnabled()) {
                                AppUtils.showQuickControlsNotification(context, true);
                            }

                        }
                    } else {
                        //last option with quick controls layout, open dialog manually to add custom quantity
                        if (!appPrefs.isPermanentNotificationEnabled()) {
                            AppUtils.showQuickControlsNotification(context, true);
                        }
                        // Nothing is recorded here; the amount is entered in the dialog that the
                        // app opens.
                        Intent addRecordIntent = AppUtils.getOpenAppActionIntent(context, "com.lannero.drinkwaterreminder.util.ACTION_OPEN_ADD_GLASS_DIALOG");
                        context.startActivity(addRecordIntent);
                    }
                    break;
                case "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED":
                    if (appPrefs.getLastUsedQuantityIndex() != QuantityHelper.countQuantities(appPrefs.getQuantities())) {
                        // Stepping backwards yields a quantity label, and getQuantityIndex turns
                        // it back into the index that is stored.
                        String nextQuantity = QuantityHelper.getNextQuantity(appPrefs, false);
                        int index = QuantityHelper.getQuantityIndex(context, nextQuantity);
                        appPrefs.setLastUsedQuantityIndex(index);
                    } else {
                        // Leaving the custom slot to the left lands on the last defined quantity:
                        // with a count of 3, the index goes from 3 to 2.
                        appPrefs.setLastUsedQuantityIndex(appPrefs.getLastUsedQuantityIndex() - 1);
                    }
                    QuickControlsUpdateService.updateQuickControls(context);
                    // The event is sent after the new index is saved, so listeners that react to
                    // it read the updated selection.
                    EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED", EventBus.getInstance());
                    break;
                case "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED":
                    if (appPrefs.getLastUsedQuantityIndex() != QuantityHelper.countQuantities(appPrefs.getQuantities())) {
                        String nextQuantity = QuantityHelper.getNextQuantity(appPrefs, true);
                        int index = QuantityHelper.getQuantityIndex(context, nextQuantity);
                        appPrefs.setLastUsedQuantityIndex(index);
                    } else {
                        // Moving right from the custom slot wraps to the first quantity, at index
                        // 0.
                        appPrefs.setLastUsedQuantityIndex(0);
                    }
                    QuickControlsUpdateService.updateQuickControls(context);
                    EventUtils.sendEvent("com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED", EventBus.getInstance());
                    break;
                case Intent.ACTION_MAIN:
                    if (!appPrefs.isPermanentNotificationEnabled()) {
                        AppUtils.showQuickControlsNotification(context, true);
                    }
                    Intent mainActivityIntent = (AppUtils.getOpenAppIntent(context));
                    context.startActivity(mainActivityIntent);
                    break;
                //the quick controls notification is locked(swipeable), so we need to recreate it manually if it gets deleted
                case "com.lannero.drinkwaterreminder.util.NOTIFICATION_DELETED":
                    AppUtils.showQuickControlsNotification(context, true);
                    break;
            }
        }
        // This runs for every broadcast, including a null intent or an unmatched action, so a
        // reminder notification that is showing is redrawn after any quick-control tap.
        if (AppUtils.isReminderNotificationShown(context)) {
            AppUtils.showReminderNotification(context, true, false);
        }
    }
}
