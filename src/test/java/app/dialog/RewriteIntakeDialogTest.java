/*
 * Shows RewriteIntakeDialog on a plain AppCompatActivity themed with AppTheme, with first launch
 * ten days ago, a 2000 ml goal and metric units, and checks what saving a typed value writes to
 * the daily log table. Each test stores 1500 ml for yesterday. The dialog opens on that day, its
 * left arrow steps one day back, and dayRow reads a day's row synchronously through the
 * repository.
 */
package app.dialog;

import app.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;


import app.backup.AppPrefs;
import app.data.local.DailyLogViewModel;
import app.events.DrinkEntry;
import app.util.AppUtils;
import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

/** Rewriting a past day's total from the statistics screen's dialog. */
@RunWith(RobolectricTestRunner.class)
public class RewriteIntakeDialogTest {
    private Application app;
    private AppCompatActivity activity;
    private DailyLogViewModel daily;

    @Before
    public void setUp() {
        app = TestApp.reset();
        AppPrefs.getInstance(app).preferences.edit().putLong("first_enter_time", AppUtils.getDateDaysAgo(10).getTime())
                .putInt("drink_target", 2000).putString("measure_units", "kg, ml").commit();
        daily = new DailyLogViewModel(app);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so the activity and the dialog inflate with the app's
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        TestApp.tearDown();
    }

    private RewriteIntakeDialog open() {
        RewriteIntakeDialog dialog = new RewriteIntakeDialog();
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void save(RewriteIntakeDialog dialog, String typed) {
        dialog.quantityEdit.setText(typed);
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DrinkEntry dayRow(int daysAgo) {
        // getDateRange gives the start and end of that day.
        List<Date> day = AppUtils.getDateRange(AppUtils.getDateDaysAgo(daysAgo));
        return daily.repository.getDailyLogBetween(day.get(0), day.get(1));
    }

    @Test
    public void anEmptyDayGetsItsOwnRow() {
        daily.insertLog(new DrinkEntry(AppUtils.getDateDaysAgo(1), 1500));
        RewriteIntakeDialog dialog = open();
        // The dialog opens on yesterday, prefilled with its stored total.
        assertEquals("1500", dialog.quantityEdit.getText().toString());
        dialog.leftArrow.performClick();
        // A day without a row shows 0.
        assertEquals("0", dialog.quantityEdit.getText().toString());
        save(dialog, "900");
        // A null dialog after a valid save means it was dismissed.
        assertNull(dialog.getDialog());
        // The empty day gets a new row, while yesterday keeps its total and today still has none.
        assertEquals(900, dayRow(2).drinkTotal);
        assertEquals(1500, dayRow(1).drinkTotal);
        assertNull(dayRow(0));
    }

    @Test
    public void valuesOverTwiceTheGoalAreRefusedInTheUnitShown() {
        daily.insertLog(new DrinkEntry(AppUtils.getDateDaysAgo(1), 1500));
        RewriteIntakeDialog dialog = open();
        // 4001 ml is over twice the 2000 ml goal, so the dialog stays open and the row is
        // unchanged.
        save(dialog, "4001");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1500, dayRow(1).drinkTotal);
        // Empty input is refused the same way.
        save(dialog, "");
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss();

        // imperial: a 2000 ml goal is 68 fl oz, so at most 136 fl oz are taken, and stored as ml
        AppPrefs.getInstance(app).preferences.edit().putString("measure_units", "lbs, fl oz").commit();
        dialog = open();
        // 1500 ml / 29.57 ≈ 50.7 fl oz, shown as 51.
        assertEquals("51", dialog.quantityEdit.getText().toString());
        // 150 fl oz is over the 136 fl oz limit.
        save(dialog, "150");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1500, dayRow(1).drinkTotal);
        save(dialog, "100");
        // Once the save is accepted, the fragment is removed from its manager.
        assertFalse(dialog.isAdded());
        // 100 fl oz × 29.57 ≈ 2957 ml is what is stored.
        assertEquals(2957, dayRow(1).drinkTotal);
    }
}
