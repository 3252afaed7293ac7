/*
 * Holds a Room database and three statement adapters for the drinkLogs table: insert, delete by id
 * and update by id. Each adapter supplies its SQL and binds a DrinkLog's fields into the numbered
 * slots, and the repository's tasks drive them inside their own transactions.
 */
package app.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.events.DrinkLog;
import app.util.AppUtils;

public final class DrinkLogDaoImpl implements DrinkLogDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DrinkLog> __insertionAdapterOfDrinkLog;

  public final EntityDeletionOrUpdateAdapter<DrinkLog> __deletionAdapterOfDrinkLog;

  public final EntityDeletionOrUpdateAdapter<DrinkLog> __updateAdapterOfDrinkLog;

  public DrinkLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDrinkLog = new EntityInsertionAdapter<DrinkLog>(__db) {
      @Override
      public String createQuery() {
        // nullif writes an id of 0 as NULL rather than 0, and OR ABORT makes a constraint failure
        // abort the statement with an exception.
        return "INSERT OR ABORT INTO `drinkLogs` (`id`,`time`,`quantity`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrinkLog value) {
        // Slots follow the column list; the date fills the time column.
        stmt.bindLong(1, value.id);
        final Long _tmp;
        _tmp = AppUtils.dateToTimestamp(value.date);
        // A null timestamp from the converter is stored as SQL NULL in the time column.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.quantity);
      }
    };
    this.__deletionAdapterOfDrinkLog = new EntityDeletionOrUpdateAdapter<DrinkLog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `drinkLogs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrinkLog value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfDrinkLog = new EntityDeletionOrUpdateAdapter<DrinkLog>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `drinkLogs` SET `id` = ?,`time` = ?,`quantity` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DrinkLog value) {
        stmt.bindLong(1, value.id);
        final Long _tmp;
        _tmp = AppUtils.dateToTimestamp(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.quantity);
        // The id appears twice: slot 4 picks the row to change and slot 1 rewrites id with the
        // same value, so the row keeps its key.
        stmt.bindLong(4, value.id);
      }
    };
  }
}
