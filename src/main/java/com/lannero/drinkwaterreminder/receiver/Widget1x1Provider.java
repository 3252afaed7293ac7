/*
 * Redraws every placed 1x1 widget from the stored preferences. Each widget gets a circular
 * progress bar for today's intake against the daily target, the next-reminder text and a circular
 * background whose opacity comes from the settings, and a tap opens the app. onUpdate builds a
 * fresh RemoteViews per widget id and pushes it through AppWidgetManager. sendUpdateBroadcast lets
 * other code make the system route an update back into onUpdate for all instances of this
 * provider.
 */
package com.lannero.drinkwaterreminder.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import app.backup.AppPrefs;
import app.backup.WidgetBitmapFactory;

import app.util.AppUtils;

public class Widget1x1Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_1x1);
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            PendingIntent pendingIntent;

            // Every pass builds the same request code and intent, so with FLAG_UPDATE_CURRENT all
            // instances share one PendingIntent whose extras are refreshed.
            pendingIntent = PendingIntent.getActivity(context,
                    10,
                    AppUtils.getOpenAppIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_1x1_view, pendingIntent);

            //progress
            int progress = (int) Math.round(((double) appPrefs.getTodayDrinkValue()/ (double) appPrefs.getDailyDrinkTarget()) * 100d);
            // The ratio becomes a rounded percentage: 1500 of 2000 gives 0.75 * 100 = 75. It is
            // not clamped, so 2500 of 2000 gives 125 against the bar's maximum of 100.
            views.setProgressBar(R.id.widget_circle_progress_bar, 100, progress, false);

            //next reminder
            long nextReminderTime = appPrefs.getNextReminderTime().getTimeInMillis();
            views.setTextViewText(R.id.widget_1x1_next_reminder_text, AppUtils.getNextReminderText(context, nextReminderTime));

            //background
            int bgOpacity = appPrefs.getWidgetBackgroundOpacity();
            // The circular background is drawn at the small size with the user's background
            // opacity.
            Bitmap backgroundBitmap = WidgetBitmapFactory.INSTANCE.createCircleIcon(bgOpacity, WidgetBitmapFactory.INSTANCE.getSmallSize());
            views.setImageViewBitmap(R.id.background, backgroundBitmap);

            // This replaces the whole view set for this id, which is why every field is set again
            // on each pass.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE explicitly to this provider with the ids of all its placed
     * widgets, so the AppWidgetProvider base dispatches onUpdate. When none are placed, the ids
     * array is empty and nothing is redrawn.
     */
    static public void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, Widget1x1Provider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).
                getAppWidgetIds(new ComponentName(context, Widget1x1Provider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
