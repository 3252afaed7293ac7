/*
 * Holds a single drink amount with its date; the id-less constructor leaves id at 0.
 */
package app.events;

import java.util.Date;

public class DrinkLog {
    public int id;
    public Date date;
    public int quantity;

    public DrinkLog(int id, Date date, int quantity) {
        this.id = id;
        this.date = date;
        this.quantity = quantity;
    }

    public DrinkLog(Date date, int quantity) {
        this.date = date;
        this.quantity = quantity;
    }
}
