package app.events;

import java.util.Date;

public class DrinkLog {
    public int value;
    public Date date;
    public int drinkTotal;

    public DrinkLog(int value, Date date, int totalDrunkAmount) {
        this.value = value;
        this.date = date;
        this.drinkTotal = totalDrunkAmount;
    }

    public DrinkLog(Date date, int totalDrunkAmount) {
        this.date = date;
        this.drinkTotal = totalDrunkAmount;
    }
}
