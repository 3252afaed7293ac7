/*
 * Redraws every placed 3x2 widget with today's total, the goal, the next reminder, an add button
 * showing the last used quantity, and previous/next buttons labelled with the neighbouring
 * quantities. A rounded progress bitmap and a rounded background complete it, and taps on the
 * total area or the image open the app. The buttons broadcast to QuickControlsReceiver, and the
 * neighbour labels follow the same custom-slot rules as that receiver's arrow handling.
 * sendUpdateBroadcast routes an update back to this provider for all of its widgets.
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

public class Widget3x2Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_3x2);
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            LocaleHelper.setAppLocale(context, appPrefs.getLanguageOptions());
            PendingIntent pendingIntent;

            pendingIntent = PendingIntent.getActivity(context,
                    11,
                    AppUtils.getOpenAppIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_3x2_drunk_today_layout, pendingIntent);
            // The same request code and intent yield the same PendingIntent as the drunk-today
            // area, so the image and the total area open the app in the same way.
            views.setOnClickPendingIntent(R.id.widget_3x2_image_view,
                    PendingIntent.getActivity(context, 11, AppUtils.getOpenAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));

            //quick controls buttons
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_3x2_button_add,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_ADD_BUTTON_CLICKED");
            // In this layout, the previous and next quantity text views act as the left and right
            // arrows.
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_3x2_previous_quantity,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED");
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_3x2_next_quantity,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED");

            //drunk today
            int drunkToday = appPrefs.getTodayDrinkValue();
            String unitLabel = QuantityHelper.getMeasureUnitLabel(context, 2);
            views.setTextViewText(R.id.widget_3x2_drunk_today_text, String.format(Locale.getDefault(), "%d", drunkToday) + " " + unitLabel);

            //daily goal
            String goalString = context.getString(R.string.widget_goal_text) + " " + String.format(Locale.getDefault(), "%d", appPrefs.getDailyDrinkTarget());
            views.setTextViewText(R.id.widget_3x2_daily_goal_text, goalString);

            //next reminder
            long nextReminderTime = appPrefs.getNextReminderTime().getTimeInMillis();
            views.setTextViewText(R.id.widget_3x2_next_reminder_text, AppUtils.getNextReminderText(context, nextReminderTime));

            //button text
            int key = appPrefs.getLastUsedQuantityIndex();
            String quantityString = QuantityHelper.getQuantityLabel(context, key);
            // The add button shows the label for the stored last used index, which
            // QuickControlsReceiver updates when an arrow is tapped.
            views.setTextViewText(R.id.widget_3x2_button_add, quantityString);

            //arrows
            String quantities[] = appPrefs.getQuantities().split(",");
            if (quantities.length < 2) {
                //hide arrows if we only have one quick control button defined
                views.setViewVisibility(R.id.widget_3x2_previous_quantity, View.INVISIBLE);
                // INVISIBLE keeps the buttons' space in the layout when there are fewer than two
                // comma-separated entries.
                views.setViewVisibility(R.id.widget_3x2_next_quantity, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_3x2_previous_quantity, View.VISIBLE);
                views.setViewVisibility(R.id.widget_3x2_next_quantity, View.VISIBLE);

                String nextQuantity, previousQuantity;
                // On a defined quantity, the neighbours come from getNextQuantity, stepping
                // forward for next and backward for previous.
                if (appPrefs.getLastUsedQuantityIndex() != QuantityHelper.countQuantities(appPrefs.getQuantities())) {
                    nextQuantity = QuantityHelper.getNextQuantity(appPrefs, true);
                    previousQuantity = QuantityHelper.getNextQuantity(appPrefs, false);
                } else {
                    // On the custom slot, the previous label is the last defined quantity (index
                    // minus one) and the next label wraps to index 0, matching the receiver's
                    // arrows. Each label keeps only the text before the unit label, so the unit is
                    // dropped.
                    previousQuantity = QuantityHelper.getQuantityLabel(context, appPrefs.getLastUsedQuantityIndex() - 1).split(QuantityHelper.getMeasureUnitLabel(context, 2))[0];
                    nextQuantity = QuantityHelper.getQuantityLabel(context, 0).split(QuantityHelper.getMeasureUnitLabel(context, 2))[0];
                }

                views.setTextViewText(R.id.widget_3x2_previous_quantity, previousQuantity);
                // Texts are set only in the visible branch; when the buttons are hidden they keep
                // the layout's own text.
                views.setTextViewText(R.id.widget_3x2_next_quantity, nextQuantity);
            }

            //progress
            int progress = (int) Math.round((double) appPrefs.getTodayDrinkValue() / (double) appPrefs.getDailyDrinkTarget() * 100d);
            int opacity = appPrefs.getWidgetProgressOpacity();
            // The rounded percentage, such as 75 for 1800 of 2400 and 150 for 3600 of 2400, is
            // passed unclamped with the tall size and the progress opacity.
            Bitmap progressBitmap = WidgetBitmapFactory.INSTANCE.createRoundedWidget(progress, WidgetBitmapFactory.INSTANCE.getTallSize(), context.getResources(), opacity);
            views.setImageViewBitmap(R.id.progress, progressBitmap);

            //background
            int bgOpacity = appPrefs.getWidgetBackgroundOpacity();
            // The background uses the same tall size as the progress bitmap, so the two layers
            // match.
            Bitmap backgroundBitmap = WidgetBitmapFactory.INSTANCE.createRoundedIcon(bgOpacity, WidgetBitmapFactory.INSTANCE.getTallSize());
            views.setImageViewBitmap(R.id.background, backgroundBitmap);

            // This replaces the entire view set for the widget, so every field above is set again
            // on each pass.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE explicitly to this provider with all its widget ids. When none
     * exist, the empty array means onUpdate is not reached.
     */
    static public void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, Widget3x2Provider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).
                getAppWidgetIds(new ComponentName(context, Widget3x2Provider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Binds a click to an explicit broadcast to QuickControlsReceiver carrying the action, this
     * package and the widget id. With request code 11 shared, the distinct action is what gives
     * each button its own PendingIntent.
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
