/*
 * Places each widget size with ShadowAppWidgetManager, reads the text and progress on its rendered
 * views, and clicks its buttons. setUp seeds a 2000 ml target, 500 ml drunk and a next reminder at
 * 23:45 today, which every widget should show. Each click is followed by idling the main looper,
 * so the receiver's work and the widget refreshes finish before the database, AppPrefs or another
 * widget is read. Some tests also check that an open MainActivity or the EventBus hears of the
 * change.
 */
package com.lannero.drinkwaterreminder.receiver;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannero.drinkwaterreminder.activity.MainActivity;
import com.lannero.drinkwaterreminder.database.AppDatabase;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.ui.HomeFragment;
import app.events.KeyValue;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observer;

/** The five widgets as placed on a home screen, and their buttons through QuickControlsReceiver. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private AppPrefs prefs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // reset hands back the application that the rest of the test uses.
        app = TestApp.reset();
        prefs = AppPrefs.getInstance(app);
        Calendar now = Calendar.getInstance();
        prefs.preferences.edit().putInt("drink_target", 2000).putInt("today_drink_value", 500)
                .putInt("next_reminder_day", now.get(Calendar.DAY_OF_YEAR))
                .putInt("next_reminder_hour", 23).putInt("next_reminder_minute", 45)
                .commit();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Robolectric hands an explicit broadcast also to every receiver whose filter takes its
        // action; a device hands it to the named provider only.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
                app.registerReceiver(wrapper.broadcastReceiver, new IntentFilter("explicit.only"), Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    private String text(int widgetId, int viewId) {
        // getViewFor gives the view the widget's remote views were applied to, so this reads what
        // the home screen would show.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void click(int widgetId, int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        // Idling lets the receiver run and the widgets redraw before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(String sql) {
        try (Cursor cursor = AppDatabase.getDatabase(app).query(sql, null)) {
            // Returns the first column of the first row, or -1 when the query returns no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void eachWidgetShowsTodayTheGoalAndTheNextReminder() {
        String next = AppUtils.formatTime(app, 23, 45);
        int w1 = widgets.createWidget(Widget1x1Provider.class, R.layout.view_widget_1x1);
        // 500 of 2000 is 25 percent.
        assertEquals(25, ((ProgressBar) widgets.getViewFor(w1).findViewById(R.id.widget_circle_progress_bar)).getProgress());
        assertTrue(text(w1, R.id.widget_1x1_next_reminder_text).contains(next));

        int w2 = widgets.createWidget(Widget2x1Provider.class, R.layout.view_widget_2x1);
        assertEquals("500 ml", text(w2, R.id.widget_drunk_today_text));
        assertEquals("Goal: 2000", text(w2, R.id.widget_daily_goal_text));

        int w3 = widgets.createWidget(Widget2x2Provider.class, R.layout.view_widget_2x2);
        assertEquals("500 ml", text(w3, R.id.widget_2x2_drunk_today_text));
        assertEquals("Daily goal: 2000", text(w3, R.id.widget_2x2_daily_goal_text));
        assertTrue(text(w3, R.id.widget_2x2_next_reminder_text).contains(next));
        // The add button shows the selected glass, 200; the 3x2 widget below shows its neighbours,
        // 100 and 300.
        assertEquals("200ml", text(w3, R.id.widget_2x2_button_add));

        int w4 = widgets.createWidget(Widget3x2Provider.class, R.layout.view_widget_3x2);
        assertEquals("500 ml", text(w4, R.id.widget_3x2_drunk_today_text));
        assertEquals("Goal: 2000", text(w4, R.id.widget_3x2_daily_goal_text));
        assertTrue(text(w4, R.id.widget_3x2_next_reminder_text).contains(next));
        assertEquals("100", text(w4, R.id.widget_3x2_previous_quantity));
        assertEquals("300", text(w4, R.id.widget_3x2_next_quantity));

        int w5 = widgets.createWidget(Widget4x1Provider.class, R.layout.view_widget_4x1);
        assertEquals("500 ml", text(w5, R.id.widget_4x1_drunk_today_text));
        assertEquals("Goal: 2000", text(w5, R.id.widget_4x1_daily_goal_text));
    }

    @Test
    public void addButtonAddsTheSelectedGlassAndEveryWidgetShowsTheNewTotal() {
        prefs.preferences.edit().putInt("today_drink_value", 0).commit();
        // Index 2 selects the 300 glass.
        prefs.setLastUsedQuantityIndex(2);
        int square = widgets.createWidget(Widget2x2Provider.class, R.layout.view_widget_2x2);
        int wide = widgets.createWidget(Widget4x1Provider.class, R.layout.view_widget_4x1);

        click(square, R.id.widget_2x2_button_add);
        // One tap writes a 300 drink log and a daily row of 300, and the other placed widget shows
        // the new total too.
        assertEquals(300, count("SELECT sum(quantity) FROM drinkLogs"));
        assertEquals(300, count("SELECT value FROM dailyLogs"));
        assertEquals("300 ml", text(wide, R.id.widget_4x1_drunk_today_text));

        // the second glass of the day updates the same daily row
        click(wide, R.id.widget_4x1_button_add);
        assertEquals(2, count("SELECT count(*) FROM drinkLogs"));
        assertEquals(1, count("SELECT count(*) FROM dailyLogs"));
        assertEquals(600, count("SELECT value FROM dailyLogs"));
        assertEquals("600 ml", text(square, R.id.widget_2x2_drunk_today_text));
        assertEquals(600, prefs.getTodayDrinkValue());
    }

    @Test
    public void unverifiedLicenceAfterFiveChecksOpensTheAppInsteadOfAdding() {
        // With 5 refused checks stored, the add tap starts MainActivity with the licence action
        // instead of logging a drink.
        prefs.preferences.edit().putInt("licenceVerificationAttempts", 5).commit();
        int square = widgets.createWidget(Widget2x2Provider.class, R.layout.view_widget_2x2);

        click(square, R.id.widget_2x2_button_add);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lannero.drinkwaterreminder.util.PRO_LICENCE_CHECKED", started.getAction());
        assertEquals("com.lannero.drinkwaterreminder.activity.MainActivity", started.getComponent().getClassName());
        assertEquals(0, count("SELECT count(*) FROM drinkLogs"));
        assertEquals("500 ml", text(square, R.id.widget_2x2_drunk_today_text));
    }

    @Test
    public void arrowsChangeTheGlassAndTellTheHomeScreen() {
        List<String> events = new ArrayList<>();
        Observer observer = (bus, event) -> events.add(((KeyValue) event).key);
        EventBus.getInstance().addObserver(observer);
        int wide = widgets.createWidget(Widget4x1Provider.class, R.layout.view_widget_4x1);
        int tall = widgets.createWidget(Widget3x2Provider.class, R.layout.view_widget_3x2);

        click(wide, R.id.widget_4x1_right_arrow);
        // The right arrow moves from index 1 to 2, and both placed add buttons then show the 300
        // glass.
        assertEquals(2, prefs.getLastUsedQuantityIndex());
        assertEquals("300ml", text(wide, R.id.widget_4x1_button_add));
        assertEquals("300ml", text(tall, R.id.widget_3x2_button_add));
        assertEquals("com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_RIGHT_ARROW_CLICKED", events.get(0));

        // left from the first glass wraps around to the last one
        click(tall, R.id.widget_3x2_previous_quantity);
        click(tall, R.id.widget_3x2_previous_quantity);
        click(tall, R.id.widget_3x2_previous_quantity);
        // From index 2 three left taps go to 1, to 0 and then wrap to 4, the 500 glass; events 1
        // to 3 are the three left clicks.
        assertEquals(4, prefs.getLastUsedQuantityIndex());
        assertEquals("500ml", text(wide, R.id.widget_4x1_button_add));
        assertEquals("com.lannero.drinkwaterreminder.util.QUICK_CONTROLS_LEFT_ARROW_CLICKED", events.get(3));
        // The bus is a singleton, so the observer is removed to stop it recording in later tests.
        EventBus.getInstance().deleteObserver(observer);
    }

    @Test
    public void theOpenHomeScreenFollowsTheArrowsAndTheAdd() {
        prefs.preferences.edit().putBoolean("introShown", false).putInt("today_drink_value", 0).commit();
        // The activity opens straight onto its HomeFragment because introShown is false.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        int wide = widgets.createWidget(Widget4x1Provider.class, R.layout.view_widget_4x1);

        click(wide, R.id.widget_4x1_right_arrow);
        // The arrow click reaches the open home screen, whose add button switches to 300ml.
        assertEquals("300ml", home.addButton.getText().toString());
        click(wide, R.id.widget_4x1_button_add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView progress = home.getView().findViewById(R.id.progress_text);
        // If the text does not start with 300/2000, the failure message shows what it actually
        // was.
        assertTrue(progress.getText().toString(), progress.getText().toString().startsWith("300/2000"));
    }
}
