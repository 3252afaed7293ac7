/*
 * Maps a lifetime drink total onto six levels with inclusive upper bounds of 5000, 15000, 50000,
 * 150000 and 500000, the last level ending at 1500000. getLevelMaxAmount gives the current level's
 * upper bound, getLevelTitle the matching string resource, and getLevelProgress how far, as a
 * percentage, the total has moved from the previous bound toward that one. A total exactly equal
 * to a bound still belongs to the lower level.
 */
package app.backup;

import android.content.res.Resources;

import lannero.drinkwaterreminder.hydration.watertracker.drinkwater.pro.R;

public class LevelUtils {
    public static String getLevelTitle(Resources res, int drinkTotal) {
        String levelTitle;

        if (drinkTotal <= 5000)
            levelTitle = res.getString(R.string.level1_title);
        else if (drinkTotal <= 15000)
            levelTitle = res.getString(R.string.level2_title);
        else if (drinkTotal <= 50000)
            levelTitle = res.getString(R.string.level3_title);
        else if (drinkTotal <= 150000)
            levelTitle = res.getString(R.string.level4_title);
        else if (drinkTotal <= 500000)
            levelTitle = res.getString(R.string.level5_title);
        else
            levelTitle = res.getString(R.string.level6_title);

        return levelTitle;
    }

    /**
     * Example: 20000 falls in the 15000–50000 band, so progress is round((20000 − 15000) / (50000
     * − 15000) × 100) = 14. A total of exactly 15000 reads as 100 in the second level, not 0 in
     * the third; totals above 1500000 give more than 100.
     */
    public static int getLevelProgress(int drinkTotal) {
        int progress;

        if (drinkTotal <= 5000)
            progress = (int) Math.round((((double) drinkTotal) / LevelUtils.getLevelMaxAmount(drinkTotal)) * 100);
        else if (drinkTotal <= 15000)
            progress = (int) Math.round(((drinkTotal - 5000.0) / (LevelUtils.getLevelMaxAmount(drinkTotal) - 5000.0)) * 100);
        else if (drinkTotal <= 50000)
            progress = (int) Math.round(((drinkTotal - 15000.0) / (LevelUtils.getLevelMaxAmount(drinkTotal) - 15000.0)) * 100);
        else if (drinkTotal <= 150000)
            progress = (int) Math.round(((drinkTotal - 50000.0) / (LevelUtils.getLevelMaxAmount(drinkTotal) - 50000.0)) * 100);
        else if (drinkTotal <= 500000)
            progress = (int) Math.round(((drinkTotal - 150000.0) / (LevelUtils.getLevelMaxAmount(drinkTotal) - 150000.0)) * 100);
        else
            progress = (int) Math.round(((drinkTotal - 500000.0) / (LevelUtils.getLevelMaxAmount(drinkTotal) - 500000.0)) * 100);

        return progress;
    }

    /**
     * Must use the same thresholds as the other two methods, because getLevelProgress subtracts
     * the previous bound from this result.
     */
    public static int getLevelMaxAmount(int drinkTotal) {
        if (drinkTotal <= 5000)
            return 5000;
        else if (drinkTotal <= 15000)
            return 15000;
        else if (drinkTotal <= 50000)
            return 50000;
        else if (drinkTotal <= 150000)
            return 150000;
        else if (drinkTotal <= 500000)
            return 500000;
        else
            return 1500000;
    }
}
