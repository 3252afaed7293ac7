/*
 * Holds a Room database and two statement adapters for the userData table, one to insert and one
 * to update by id; there is no delete adapter. Both bind an AchievementStatus's ten fields into
 * numbered slots in the order of their column lists, and the repository's tasks run them inside
 * their own transactions.
 */
package app.data.local;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.events.AchievementStatus;

public final class UserDataDaoImpl implements UserDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<AchievementStatus> __insertionAdapterOfAchievementStatus;

  public final EntityDeletionOrUpdateAdapter<AchievementStatus> __updateAdapterOfAchievementStatus;

  public UserDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAchievementStatus = new EntityInsertionAdapter<AchievementStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif writes an id of 0 as NULL; OR ABORT makes any constraint failure abort the insert
        // with an exception.
        return "INSERT OR ABORT INTO `userData` (`id`,`gender`,`weight`,`measureUnit`,`wakeUpTime`,`sleepTime`,`achievements`,`currentLongestChain`,`bestLongestChain`,`quantities`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementStatus value) {
        // Slots 1 to 10 follow the column list above; the int fields are widened to long for
        // bindLong.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.gender);
        stmt.bindLong(3, value.weight);
        // Each nullable string field is checked, so bindString only ever gets a non-null value and
        // a null field is stored as SQL NULL.
        if (value.measureUnit == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.measureUnit);
        }
        if (value.wakeUpTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.wakeUpTime);
        }
        if (value.sleepTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sleepTime);
        }
        if (value.achievements == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.achievements);
        }
        stmt.bindLong(8, value.currentLongestChain);
        stmt.bindLong(9, value.bestLongestChain);
        if (value.quantities == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.quantities);
        }
      }
    };
    this.__updateAdapterOfAchievementStatus = new EntityDeletionOrUpdateAdapter<AchievementStatus>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT with eleven slots: the first ten set every column and the eleventh
        // selects the row by id.
        return "UPDATE OR ABORT `userData` SET `id` = ?,`gender` = ?,`weight` = ?,`measureUnit` = ?,`wakeUpTime` = ?,`sleepTime` = ?,`achievements` = ?,`currentLongestChain` = ?,`bestLongestChain` = ?,`quantities` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchievementStatus value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.gender);
        stmt.bindLong(3, value.weight);
        if (value.measureUnit == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.measureUnit);
        }
        if (value.wakeUpTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.wakeUpTime);
        }
        if (value.sleepTime == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.sleepTime);
        }
        if (value.achievements == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.achievements);
        }
        stmt.bindLong(8, value.currentLongestChain);
        stmt.bindLong(9, value.bestLongestChain);
        if (value.quantities == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.quantities);
        }
        // Slot 11 repeats the id for the WHERE clause; because slot 1 sets the same value the
        // row's key does not change, and an id that matches no row updates nothing.
        stmt.bindLong(11, value.id);
      }
    };
  }
}
