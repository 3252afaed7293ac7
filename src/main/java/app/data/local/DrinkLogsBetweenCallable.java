/*
 * Runs the bound time-range query on the DAO's database and turns each returned row into a
 * DrinkLog from its id, time and quantity columns, keeping the query's newest-first order.
 * DrinkLogRepository.getLogsBetween hands it to the invalidation tracker, which can call it again
 * whenever drinkLogs changes, so the statement lives until finalize.
 */
package app.data.local;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.events.DrinkLog;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class DrinkLogsBetweenCallable implements Callable<List<DrinkLog>> {
  public final RoomSQLiteQuery statement;
  public final DrinkLogDaoImpl dao;

  public DrinkLogsBetweenCallable(DrinkLogDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<DrinkLog> call() {
    final Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // Column positions are looked up once per call, before the row loop.
      final int idCol = AppUtils.getColumnIndex(cursor, "id");
      final int timeCol = AppUtils.getColumnIndex(cursor, "time");
      final int quanCol = AppUtils.getColumnIndex(cursor, "quantity");
      final List<DrinkLog> result = new ArrayList<DrinkLog>(cursor.getCount());
      while(cursor.moveToNext()) {
        final DrinkLog item;
        final int _tmpId;
        _tmpId = cursor.getInt(idCol);
        final Date _tmpTime;
        final Long _tmp;
        // isNull is checked first so a NULL time is passed on as a null Long, not read as a
        // number.
        if (cursor.isNull(timeCol)) {
          _tmp = null;
        } else {
          _tmp = cursor.getLong(timeCol);
        }
        _tmpTime = AppUtils.timestampToDate(_tmp);
        final int _tmpQuantity;
        _tmpQuantity = cursor.getInt(quanCol);
        item = new DrinkLog(_tmpId,_tmpTime,_tmpQuantity);
        result.add(item);
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void finalize() {
    statement.release();
  }
}
