package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.backup.AppPrefs;
import app.backup.EventBus;
import app.backup.QuantityHelper;
import app.events.KeyValue;
import app.util.AppUtils;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observer;

/** The rules the screens share: the bus, the day bounds, ml and oz, the glass list. */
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
    public void busDeliversEachPostToObserversAddedAndNotToOnesRemoved() {
        List<String> got = new ArrayList<>();
        Observer observer = (o, arg) -> got.add(((KeyValue) arg).key);
        EventBus.getInstance().addObserver(observer);
        EventBus.getInstance().notifyObservers(new KeyValue("A"));
        EventBus.getInstance().notifyObservers(new KeyValue("A"));
        EventBus.getInstance().deleteObserver(observer);
        EventBus.getInstance().notifyObservers(new KeyValue("B"));
        assertEquals(List.of("A", "A"), got);
    }

    @Test
    public void dayRangeRunsFromMidnightToTheLastMillisecond() {
        Calendar noon = Calendar.getInstance();
        noon.set(2024, Calendar.MARCH, 31, 12, 0);
        List<Date> range = AppUtils.getDateRange(noon.getTime());
        Calendar start = Calendar.getInstance();
        start.setTime(range.get(0));
        assertEquals(31, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY) + start.get(Calendar.MINUTE) + start.get(Calendar.MILLISECOND));
        assertEquals(range.get(0).getTime() + 24L * 3600 * 1000 - 1, range.get(1).getTime(), 3600 * 1000);
        assertTrue(AppUtils.isSameDay(range.get(0), range.get(1)));
        assertFalse(AppUtils.isSameDay(range.get(1), new Date(range.get(1).getTime() + 1)));
    }

    @Test
    public void ouncesAndMillilitresConvertBothWaysAndTheGoalFollowsUnits() {
        assertEquals(8, prefs.mlToOunces(237));
        assertEquals(237, prefs.ouncesToMl(8));
        prefs.preferences.edit().putInt("weight_value", 70000).putInt("gender", 1).commit();
        prefs.updateDrinkTarget();
        assertEquals(2100, prefs.getDailyDrinkTarget());
        prefs.setMeasureUnits("lbs, fl oz");
        assertFalse(prefs.isMetric());
        assertEquals(71, prefs.getDailyDrinkTarget());
        assertEquals("8", QuantityHelper.formatQuantity(prefs, "237"));
        assertTrue(QuantityHelper.containsQuantity("100,237", "8", prefs));
    }

    @Test
    public void glassListStaysSortedAndAnEmptyListOffersTheAddButton() {
        assertEquals("100,250,300", QuantityHelper.addQuantity("300,100", "250"));
        assertEquals("100", QuantityHelper.removeQuantityAt("100,250", 1));
        prefs.setQuantities(QuantityHelper.removeQuantityAt("250", 0));
        assertEquals(0, QuantityHelper.countQuantities(prefs.getQuantities()));
        assertEquals(app.getString(R.string.add_new_button_text), QuantityHelper.getQuantityLabel(app, 0));
    }
}
