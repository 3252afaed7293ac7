/*
 * Redraws every placed 2x2 widget with today's total, the daily goal, the next reminder, a
 * circular progress bar, an add button labelled with the last used quantity and left/right arrows.
 * Tapping the total area opens the app. The three buttons fire broadcasts to
 * QuickControlsReceiver, which records drinks or moves the quantity index that this provider reads
 * back for the button label. sendUpdateBroadcast asks the system to route an update to this
 * provider for all its placed widgets.
 */
package com.lannero.drinkwaterreminder.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.backup.LocaleHelper;
import app.backup.QuantityHelper;
import app.backup.WidgetBitmapFactory;

import app.util.AppUtils;

import java.util.Locale;

public class Widget2x2Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_2x2);
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            LocaleHelper.setAppLocale(context, appPrefs.getLanguageOptions());
            PendingIntent pendingIntent;

            // Only the drunk-today area opens the app; the buttons get their own broadcast intents
            // below.
            pendingIntent = PendingIntent.getActivity(context,
                    11,
                    AppUtils.getOpenAppIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_2x2_drunk_today_layout, pendingIntent);

            //quick controls buttons
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_2x2_button_add,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_ADD_BUTTON_CLICKED");
            // The buttons share a request code but differ in action, so each gets its own
            // PendingIntent and its own branch in QuickControlsReceiver.
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_2x2_left_arrow,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED");
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_2x2_right_arrow,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED");

            //drunk today
            int drunkToday = appPrefs.getTodayDrinkValue();
            String unitLabel = QuantityHelper.getMeasureUnitLabel(context, 2);
            // The total is shown with default-locale digits followed by a space and the unit
            // label.
            views.setTextViewText(R.id.widget_2x2_drunk_today_text, String.format(Locale.getDefault(), "%d", drunkToday) + " " + unitLabel);

            //daily goal
            String goalString = context.getString(R.string.widget_daily_goal_text) + " " + String.format(Locale.getDefault(), "%d", appPrefs.getDailyDrinkTarget());
            views.setTextViewText(R.id.widget_2x2_daily_goal_text, goalString);

            //next reminder
            long nextReminderTime = appPrefs.getNextReminderTime().getTimeInMillis();
            views.setTextViewText(R.id.widget_2x2_next_reminder_text, AppUtils.getNextReminderText(context, nextReminderTime));

            //progress
            int progress = (int) Math.round(((double) appPrefs.getTodayDrinkValue()/ (double) appPrefs.getDailyDrinkTarget()) * 100d);
            // The rounded percentage goes straight to the ProgressBar with a maximum of 100: 900
            // of 1800 gives 50.
            views.setProgressBar(R.id.widget_2x2_circle_progress_bar, 100, progress, false);

            //button text
            int key = appPrefs.getLastUsedQuantityIndex();
            // The label comes from the same stored index that QuickControlsReceiver checks on an
            // add tap and moves with the arrows.
            String quantityString = QuantityHelper.getQuantityLabel(context, key);
            views.setTextViewText(R.id.widget_2x2_button_add, quantityString);

            //background
            int bgOpacity = appPrefs.getWidgetBackgroundOpacity();
            // The circular background is drawn at the square size with the user's opacity.
            Bitmap backgroundBitmap = WidgetBitmapFactory.INSTANCE.createCircleIcon(bgOpacity, WidgetBitmapFactory.INSTANCE.getSquareSize());
            views.setImageViewBitmap(R.id.background, backgroundBitmap);

            //arrows
            String quantities[] = appPrefs.getQuantities().split(",");
            // This counts the raw comma-separated entries: "250,500" gives two and shows the
            // arrows. An empty string still splits into one element, so the arrows are hidden.
            if (quantities.length < 2) {
                //hide arrows if we only have one quick control button defined
                views.setViewVisibility(R.id.widget_2x2_left_arrow, View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the arrows' space, so the rest of the layout
                // does not shift.
                views.setViewVisibility(R.id.widget_2x2_right_arrow, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_2x2_left_arrow, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x2_right_arrow, View.VISIBLE);
            }

            // Pushes the fully rebuilt view set for this widget id, replacing whatever it showed
            // before.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends an explicit update broadcast carrying all of this provider's widget ids; the
     * AppWidgetProvider base turns it into an onUpdate call.
     */
    static public void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, Widget2x2Provider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).
                getAppWidgetIds(new ComponentName(context, Widget2x2Provider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Builds an explicit broadcast to QuickControlsReceiver with the given action and this app's
     * package, adds the widget id as an extra and binds the result to the view's click. Because
     * request code 11 is shared, the action is what keeps the PendingIntents for different buttons
     * apart.
     */
    public final void setBroadcastOnClick(RemoteViews views, Context context, int appWidgetId, int viewId, String broadcastAction) {
        Intent intent = new Intent(context, QuickControlsReceiver.class);
        intent.setAction(broadcastAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                11, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId, pendingIntent);
    }
}
