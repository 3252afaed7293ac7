/*
 * Holds one day's drink total with its date; the two-argument constructor leaves id at its default
 * of 0.
 */
package app.events;

import java.util.Date;

public class DrinkEntry {
    public int id;
    public Date date;
    public int drinkTotal;

    public DrinkEntry(int id, Date date, int totalDrunkAmount) {
        this.id = id;
        this.date = date;
        drinkTotal = totalDrunkAmount;
    }

    public DrinkEntry(Date date, int totalDrunkAmount) {
        this.date = date;
        drinkTotal = totalDrunkAmount;
    }
}
