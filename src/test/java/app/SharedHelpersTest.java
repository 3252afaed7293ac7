/*
 * Checks the shared preference helpers against fixed numbers: ml and fl oz conversion, the daily
 * goal derived from weight and gender, and the sorted comma-separated glass list.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.backup.AppPrefs;
import app.backup.QuantityHelper;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens share: ml and oz, the glass list. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {
    private Application app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        app = TestApp.reset();
        prefs = AppPrefs.getInstance(app);
    }

    @Test
    public void ouncesAndMillilitresConvertBothWaysAndTheGoalFollowsUnits() {
        assertEquals(8, prefs.mlToOunces(237));
        assertEquals(237, prefs.ouncesToMl(8));
        // commit() writes at once, so updateDrinkTarget below reads the weight and gender just
        // stored.
        prefs.preferences.edit().putInt("weight_value", 70000).putInt("gender", 1).commit();
        prefs.updateDrinkTarget();
        assertEquals(2100, prefs.getDailyDrinkTarget());
        prefs.setMeasureUnits("lbs, fl oz");
        assertFalse(prefs.isMetric());
        // The stored 2100 ml goal now reads back in fl oz, as 71.
        assertEquals(71, prefs.getDailyDrinkTarget());
        assertEquals("8", QuantityHelper.formatQuantity(prefs, "237"));
        // 8 fl oz counts as present because the 237 ml in the list converts to 8.
        assertTrue(QuantityHelper.containsQuantity("100,237", "8", prefs));
    }

    @Test
    public void glassListStaysSortedAndAnEmptyListOffersTheAddButton() {
        assertEquals("100,250,300", QuantityHelper.addQuantity("300,100", "250"));
        assertEquals("100", QuantityHelper.removeQuantityAt("100,250", 1));
        // Removing the only glass leaves an empty list, and with no glasses, position 0 is
        // labelled as the add button.
        prefs.setQuantities(QuantityHelper.removeQuantityAt("250", 0));
        assertEquals(0, QuantityHelper.countQuantities(prefs.getQuantities()));
        assertEquals(app.getString(R.string.add_new_button_text), QuantityHelper.getQuantityLabel(app, 0));
    }
}
