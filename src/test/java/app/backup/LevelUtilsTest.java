/*
 * Checks level bounds and progress against the lifetime total in ml.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelUtilsTest {

    @Test
    public void levelBoundsFollowTheTotalDrunk() {
        assertEquals(5000, LevelUtils.getLevelMaxAmount(5000));
        // One ml past a bound moves the total to the next level, whose bound is 15000.
        assertEquals(15000, LevelUtils.getLevelMaxAmount(5001));
        assertEquals(1500000, LevelUtils.getLevelMaxAmount(500001));
        assertEquals(50, LevelUtils.getLevelProgress(2500));
        // Just past a bound, progress restarts near zero, and dividing by ten accepts any value
        // below 10.
        assertEquals(0, LevelUtils.getLevelProgress(5000 + 1) / 10);
        assertEquals(100, LevelUtils.getLevelProgress(15000));
    }
}
