/*
 * Writes DrinkEntry objects into the dailyLogs table through two prepared-statement adapters: one
 * inserts rows and one updates a row by id. The database handle and both adapters are public
 * fields. The repository's background tasks call the adapters inside transactions, and the query
 * classes read the database field to run their SELECTs. Both adapters bind id, date and value in
 * the same order, so a column change must be made in both bind methods.
 */
package app.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.events.DrinkEntry;
import app.util.AppUtils;

public final class DailyLogDaoImpl implements DailyLogDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<DrinkEntry> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<DrinkEntry> updateAdapter;

    public DailyLogDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<DrinkEntry>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT key; for example, id 0 is stored as the next free id. OR IGNORE
                // skips a row whose id already exists instead of throwing.
                return "INSERT OR IGNORE INTO `dailyLogs` (`id`,`date`,`value`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DrinkEntry entry){
                statement.bindLong(1, entry.id);
                final Long _tmp;
                // When the converter returns null, the value is bound as SQL NULL, which the
                // nullable date column accepts.
                _tmp = AppUtils.dateToTimestamp(entry.date);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                statement.bindLong(3, entry.drinkTotal);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DrinkEntry>(database) {
            @Override
            public String createQuery() {
                // The fourth placeholder is the WHERE key, so bind must supply the id twice. OR
                // IGNORE turns a constraint conflict into a silent no-op.
                return "UPDATE OR IGNORE `dailyLogs` SET `id` = ?,`date` = ?,`value` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DrinkEntry entry){
                statement.bindLong(1, entry.id);
                final Long _tmp;
                _tmp = AppUtils.dateToTimestamp(entry.date);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                statement.bindLong(3, entry.drinkTotal);
                // Binding the same id here means the matched row keeps its key while date and
                // value are rewritten.
                statement.bindLong(4, entry.id);
            }
        };
    }
}
