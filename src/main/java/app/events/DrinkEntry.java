package app.events;

import java.util.Date;

public class DrinkEntry {
    public int value;
    public Date date;
    public int drinkTotal;

    public DrinkEntry(int value, Date date, int totalDrunkAmount) {
        this.value = value;
        this.date = date;
        drinkTotal = totalDrunkAmount;
    }

    public DrinkEntry(Date date, int totalDrunkAmount) {
        this.date = date;
        drinkTotal = totalDrunkAmount;
    }
}
