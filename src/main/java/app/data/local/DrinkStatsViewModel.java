/*
 * Exposes drink logs from a DrinkLogRepository in two ways: a LiveData list for a time range,
 * delegated to the repository, and a one-off count of logs in a range that it queries itself
 * through the repository's DAO.
 */
package app.data.local;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.events.DrinkLog;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public class DrinkStatsViewModel extends AndroidViewModel {

    public DrinkLogRepository repository;

    public DrinkStatsViewModel(Application application) {
        super(application);

        repository = new DrinkLogRepository(application);
    }

    public LiveData<List<DrinkLog>> getLogsBetween(final Date startDate, Date endDate){
        return repository.getLogsBetween(startDate, endDate);
    }

    /**
     * Runs synchronously on the calling thread and blocks it until the count is read; both bounds
     * are inclusive, and a null date binds NULL so the count is 0.
     */
    public int countLogsBetween(Date startDate, Date endDate) {
        DrinkLogDaoImpl dao = (DrinkLogDaoImpl) repository.dao;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM drinkLogs WHERE time BETWEEN ? AND ?", 2);
        Long start = AppUtils.dateToTimestamp(startDate);
        if (start == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, start);
        }
        Long end = AppUtils.dateToTimestamp(endDate);
        if (end == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, end);
        }
        dao.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            // count(*) yields one row, but a missing row still falls back to 0 rather than
            // failing.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            // The statement is used once, so it is released together with the cursor.
            statement.release();
        }
    }
}
