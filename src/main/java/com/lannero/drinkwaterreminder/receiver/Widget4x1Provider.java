/*
 * Redraws every placed 4x1 widget with today's total, the daily goal, an add button showing the
 * last used quantity, left/right arrows, and a rounded progress bitmap over a rounded background.
 * Taps on the total area or the image open the app. The add button and the arrows broadcast to
 * QuickControlsReceiver, which records drinks or moves the stored quantity index that this
 * provider reads for the button label. sendUpdateBroadcast has the system call back into onUpdate
 * for all widgets of this provider.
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

public class Widget4x1Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_4x1);
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            // The saved language is applied before any text is read from resources, so the unit
            // label and the goal prefix match the user's option.
            LocaleHelper.setAppLocale(context, appPrefs.getLanguageOptions());
            PendingIntent pendingIntent;

            pendingIntent = PendingIntent.getActivity(context,
                    11,
                    AppUtils.getOpenAppIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_4x1_drunk_today_layout, pendingIntent);
            // This builds the same PendingIntent as the line above, since the request code and
            // intent are identical, so both areas open the app.
            views.setOnClickPendingIntent(R.id.widget_4x1_image_view,
                    PendingIntent.getActivity(context, 11, AppUtils.getOpenAppIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));

            //quick controls buttons
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_4x1_button_add,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_ADD_BUTTON_CLICKED");
            // All three buttons share request code 11; their different actions keep their
            // PendingIntents apart and select their branches in QuickControlsReceiver.
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_4x1_left_arrow,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED");
            setBroadcastOnClick(views, context, appWidgetId, R.id.widget_4x1_right_arrow,
                    "com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED");

            //drunk today
            int drunkToday = appPrefs.getTodayDrinkValue();
            String unitLabel = QuantityHelper.getMeasureUnitLabel(context, 2);
            // Today's total uses default-locale digits, then a space and the unit label.
            views.setTextViewText(R.id.widget_4x1_drunk_today_text, String.format(Locale.getDefault(), "%d", drunkToday) + " " + unitLabel);

            //daily goal
            String goalString = context.getString(R.string.widget_goal_text) + " " + String.format(Locale.getDefault(), "%d", appPrefs.getDailyDrinkTarget());
            // The goal text is the resource prefix plus the bare target number, without a unit.
            views.setTextViewText(R.id.widget_4x1_daily_goal_text, goalString);

            //button text
            int key = appPrefs.getLastUsedQuantityIndex();
            String quantityString = QuantityHelper.getQuantityLabel(context, key);
            // The label reflects the stored last used index, the same value that the arrow taps
            // change in QuickControlsReceiver.
            views.setTextViewText(R.id.widget_4x1_button_add, quantityString);

            //arrows
            String quantities[] = appPrefs.getQuantities().split(",");
            // This counts the raw comma-separated entries. A single entry, or an empty string that
            // still splits into one element, hides both arrows.
            if (quantities.length < 2) {
                //hide arrows if we only have one quick control button defined
                views.setViewVisibility(R.id.widget_4x1_left_arrow, View.INVISIBLE);
                // INVISIBLE rather than GONE keeps the arrows' space, so the button and the texts
                // do not shift.
                views.setViewVisibility(R.id.widget_4x1_right_arrow, View.INVISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_4x1_left_arrow, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_right_arrow, View.VISIBLE);
            }

            //progress
            int progress = (int) Math.round((double) appPrefs.getTodayDrinkValue()/ (double) appPrefs.getDailyDrinkTarget() * 100d);
            int opacity = appPrefs.getWidgetProgressOpacity();
            // The percentage is rounded and unclamped: 1000 of 2000 gives 50, and 3000 of 2000
            // gives 150. It is drawn into a bitmap at the large size with the progress opacity.
            Bitmap progressBitmap = WidgetBitmapFactory.INSTANCE.createRoundedWidget(progress, WidgetBitmapFactory.INSTANCE.getLargeSize(), context.getResources(), opacity);
            views.setImageViewBitmap(R.id.progress, progressBitmap);

            //background
            int bgOpacity = appPrefs.getWidgetBackgroundOpacity();
            // The background is drawn at the same large size as the progress bitmap, so the layers
            // match.
            Bitmap backgroundBitmap = WidgetBitmapFactory.INSTANCE.createRoundedIcon(bgOpacity, WidgetBitmapFactory.INSTANCE.getLargeSize());
            views.setImageViewBitmap(R.id.background, backgroundBitmap);

            // This replaces the entire view set for this id, so every field is set again each
            // time.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE to this provider with all its widget ids, which
     * the AppWidgetProvider base turns into an onUpdate call.
     */
    static public void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, Widget4x1Provider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).
                getAppWidgetIds(new ComponentName(context, Widget4x1Provider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Binds a view's click to an explicit broadcast to QuickControlsReceiver carrying the action,
     * this package and the widget id. Because the request code is shared, only the action
     * distinguishes one button's PendingIntent from another's.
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
