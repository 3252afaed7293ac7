/*
 * Redraws every placed 2x1 widget with today's total and its unit label, the daily goal, a rounded
 * progress bitmap and a rounded background, and a tap on the widget opens the app. The saved
 * language is applied first so that the text read from resources follows the user's option.
 * sendUpdateBroadcast asks the system to send an update broadcast back to this provider, which
 * then runs onUpdate for each of its widget ids.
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
import app.backup.LocaleHelper;
import app.backup.QuantityHelper;
import app.backup.WidgetBitmapFactory;

import app.util.AppUtils;

import java.util.Locale;

public class Widget2x1Provider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_2x1);
            AppPrefs appPrefs = AppPrefs.getInstance(context);
            // The language is applied before the unit label and the goal prefix are read from
            // resources, so both come out in the chosen language rather than the system one.
            LocaleHelper.setAppLocale(context, appPrefs.getLanguageOptions());
            PendingIntent pendingIntent;

            pendingIntent = PendingIntent.getActivity(context,
                    10,
                    AppUtils.getOpenAppIntent(context),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_view, pendingIntent);

            //drunk today
            int drunkToday = appPrefs.getTodayDrinkValue();
            // Today's total is formatted with the default locale's digits, then a space and the
            // unit label are added: 1500 becomes "1500 " followed by the label.
            String unitLabel = QuantityHelper.getMeasureUnitLabel(context, 2);
            views.setTextViewText(R.id.widget_drunk_today_text, String.format(Locale.getDefault(), "%d", drunkToday) + " " + unitLabel);

            //daily goal
            String goalString = context.getString(R.string.widget_goal_text) + " " + String.format(Locale.getDefault(), "%d", appPrefs.getDailyDrinkTarget());
            // The goal text is the resource prefix, a space and the bare target number, with no
            // unit appended.
            views.setTextViewText(R.id.widget_daily_goal_text, goalString);

            //progress
            int progress = (int) Math.round(((double) appPrefs.getTodayDrinkValue()/ (double) appPrefs.getDailyDrinkTarget()) * 100d);
            int opacity = appPrefs.getWidgetProgressOpacity();
            // Here the progress is drawn into a bitmap instead of a ProgressBar. The percentage is
            // unclamped (2500 of 2000 gives 125) and is passed with the wide size and the progress
            // opacity.
            Bitmap progressBitmap = WidgetBitmapFactory.INSTANCE.createRoundedWidget(progress, WidgetBitmapFactory.INSTANCE.getWideSize(), context.getResources(), opacity);
            views.setImageViewBitmap(R.id.progress, progressBitmap);

            //background
            int bgOpacity = appPrefs.getWidgetBackgroundOpacity();
            // The background uses the same wide size as the progress bitmap, so the two image
            // layers match.
            Bitmap backgroundBitmap = WidgetBitmapFactory.INSTANCE.createRoundedIcon(bgOpacity, WidgetBitmapFactory.INSTANCE.getWideSize());
            views.setImageViewBitmap(R.id.background, backgroundBitmap);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Targets this provider explicitly with ACTION_APPWIDGET_UPDATE and all its widget ids, so the
     * base class routes the broadcast into onUpdate. An empty id array redraws nothing.
     */
    static public void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent(context, Widget2x1Provider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(context).
                getAppWidgetIds(new ComponentName(context, Widget2x1Provider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }
}
