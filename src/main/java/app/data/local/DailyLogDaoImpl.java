package app.data.local;

import app.events.DrinkEntry;
import app.util.AppUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the prepared insert and update for dailyLogs. Both are bound from DrinkEntry fields.
 */
public final class DailyLogDaoImpl implements ProfileDao {

    public final d.s.i_2 database;
    public final d.s.c_2<DrinkEntry> insertionAdapter;
    public final d.s.b_2<DrinkEntry> updateAdapter;

    public DailyLogDaoImpl(d.s.i_2 database) {
        this.database = database;
        this.insertionAdapter = new d.s.c_2<DrinkEntry>(database) {
            @Override
            public String b() {
                // nullif turns a bound 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
                // OR IGNORE skips a conflicting row without an error.
                return "INSERT OR IGNORE INTO `dailyLogs` (`id`,`date`,`value`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void d(d.u.a.f.f_2 statement, DrinkEntry drinkLog){
                statement.c.bindLong(1, (long) drinkLog.value);
                final Long _tmp;
                // A null date is bound as SQL NULL, which the nullable date column accepts.
                _tmp = AppUtils.dateToTimestamp(drinkLog.date);
                if (_tmp == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindLong(2, _tmp);
                }
                statement.c.bindLong(3, (long) drinkLog.drinkTotal);
            }
        };
        this.updateAdapter = new d.s.b_2<DrinkEntry>(database) {
            @Override
            public String b() {
                // OR IGNORE leaves the row unchanged on a constraint conflict instead of throwing.
                // Parameter 4 selects the row by id.
                return "UPDATE OR IGNORE `dailyLogs` SET `id` = ?,`date` = ?,`value` = ? WHERE `id` = ?";
            }

            @Override
            public void d(d.u.a.f.f_2 statement, DrinkEntry drinkLog){
                statement.c.bindLong(1, (long) drinkLog.value);
                final Long _tmp;
                _tmp = AppUtils.dateToTimestamp(drinkLog.date);
                if (_tmp == null) {
                    statement.c.bindNull(2);
                } else {
                    statement.c.bindLong(2, _tmp);
                }
                statement.c.bindLong(3, (long) drinkLog.drinkTotal);
                statement.c.bindLong(4, (long) drinkLog.value);
            }
        };
        new AtomicBoolean(false);
    }
}
