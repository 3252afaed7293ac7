/*
 * Runs a query on the user data DAO's database and builds one AchievementStatus from the first
 * returned row, reading ten columns by name. UserDataViewModel.observeUserData passes it to the
 * invalidation tracker, which may call it again each time userData changes, so the statement stays
 * acquired across calls and is released only when the object is finalized.
 */
package app.data.local;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.events.AchievementStatus;
import app.util.AppUtils;

import java.util.concurrent.Callable;

public class UserDataCallable implements Callable<AchievementStatus> {
  public final RoomSQLiteQuery statement;
  public final UserDataDaoImpl dao;

  public UserDataCallable(UserDataDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public AchievementStatus call() {
    final Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
    try {
      // All ten column positions are looked up before moving the cursor, even when there is no row
      // to read.
      final int idCol = AppUtils.getColumnIndex(cursor, "id");
      final int genderCol = AppUtils.getColumnIndex(cursor, "gender");
      final int weightCol = AppUtils.getColumnIndex(cursor, "weight");
      final int measureUnitCol = AppUtils.getColumnIndex(cursor, "measureUnit");
      final int wakeUpTimeCol = AppUtils.getColumnIndex(cursor, "wakeUpTime");
      final int sleepTimeCol = AppUtils.getColumnIndex(cursor, "sleepTime");
      final int achievementsCol = AppUtils.getColumnIndex(cursor, "achievements");
      final int currentLongestChainCol = AppUtils.getColumnIndex(cursor, "currentLongestChain");
      final int bestLongestChainCol = AppUtils.getColumnIndex(cursor, "bestLongestChain");
      final int quantitiesCol = AppUtils.getColumnIndex(cursor, "quantities");
      final AchievementStatus _result;
      // Only the first row is read; an empty table gives null, and any further rows are ignored.
      if(cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = cursor.getInt(idCol);
        final int _tmpGender;
        _tmpGender = cursor.getInt(genderCol);
        final int _tmpWeight;
        _tmpWeight = cursor.getInt(weightCol);
        final String _tmpMeasureUnit;
        // The four string columns are read without a null check and passed to the constructor as
        // returned.
        _tmpMeasureUnit = cursor.getString(measureUnitCol);
        final String _tmpWakeUpTime;
        _tmpWakeUpTime = cursor.getString(wakeUpTimeCol);
        final String _tmpSleepTime;
        _tmpSleepTime = cursor.getString(sleepTimeCol);
        final String _tmpAchievements;
        _tmpAchievements = cursor.getString(achievementsCol);
        final int _tmpCurrentLongestChain;
        _tmpCurrentLongestChain = cursor.getInt(currentLongestChainCol);
        final int _tmpBestLongestChain;
        _tmpBestLongestChain = cursor.getInt(bestLongestChainCol);
        final String _tmpQuantities;
        _tmpQuantities = cursor.getString(quantitiesCol);
        // Argument order follows the columns: id, gender, weight, the four string columns, both
        // chain counts, then quantities.
        _result = new AchievementStatus(_tmpId,_tmpGender,_tmpWeight,_tmpMeasureUnit,_tmpWakeUpTime,_tmpSleepTime,_tmpAchievements,_tmpCurrentLongestChain,_tmpBestLongestChain,_tmpQuantities);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public void finalize() {
    statement.release();
  }
}
