/*
 * Gives the rest of the app access to daily totals. The constructor fetches the database and
 * creates or reuses its single DailyLogDaoImpl. Every method casts the stored DAO back to that
 * class to reach its database and adapters. Reads come as a blocking lookup of the first entry in
 * a date range, or as LiveData over the same range that refreshes when dailyLogs changes. Writes
 * run the insert or update adapter inside a transaction on an AsyncTask.
 */
package app.data.local;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.lannero.drinkwaterreminder.database.AppDatabase_Impl;

import app.events.DrinkEntry;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public class DailyLogRepository {
    public DailyLogDao dao;

    public DailyLogRepository(Application application) {
        // The cast requires getDatabase to return the concrete implementation, because the lazily
        // set dailyLogDao field lives there.
        AppDatabase_Impl db = (AppDatabase_Impl) AppDatabase.getDatabase(application);
        DailyLogDao instance;
        // Creates the DAO lazily, once per database instance
        if (db.dailyLogDao != null) {
            instance = db.dailyLogDao;
        } else {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a DAO. Once the field is set, the unlocked path is taken.
            synchronized (db) {
                if (db.dailyLogDao == null) {
                    db.dailyLogDao = new DailyLogDaoImpl(db);
                }
                instance = db.dailyLogDao;
            }
        }
        dao = instance;
    }

    /**
     * Runs on the calling thread and returns the first row the cursor yields for the inclusive
     * range, or null when nothing matches. Without an ORDER BY, the first of several matching rows
     * is not fixed.
     */
    public DrinkEntry getDailyLogBetween(Date time1, Date time2) {
        DailyLogDaoImpl daoImpl = (DailyLogDaoImpl) dao;
        DrinkEntry entry = null;
        // acquire hands out a pooled statement with two arguments, which must be released; that
        // happens in the finally block.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dailyLogs WHERE date BETWEEN ? AND ?", 2);
        Long start = AppUtils.dateToTimestamp(time1);
        // A null bound here makes BETWEEN evaluate to NULL, so the query matches no rows.
        if (start == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, start);
        }
        Long end = AppUtils.dateToTimestamp(time2);
        if (end == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, end);
        }
        daoImpl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.database, statement, false, null);
        try {
            int indexOfId = AppUtils.getColumnIndexOrThrow(cursor, "id");
            int indexOfDate = AppUtils.getColumnIndexOrThrow(cursor, "date");
            int indexOfValue = AppUtils.getColumnIndexOrThrow(cursor, "value");
            // moveToFirst returns false on an empty cursor, leaving entry null.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(indexOfId);
                Date date = AppUtils.timestampToDate(!cursor.isNull(indexOfDate) ? Long.valueOf(cursor.getLong(indexOfDate)) : null);
                int value = cursor.getInt(indexOfValue);
                entry = new DrinkEntry(id, date, value);
            }
        } finally {
            cursor.close();
            // Releasing after closing returns the statement to the pool, even when reading a row
            // threw.
            statement.release();
        }
        return entry;
    }

    public LiveData<List<DrinkEntry>> getDailyLogsLiveBetween(Date time1, Date time2) {
        DailyLogDaoImpl daoImpl = (DailyLogDaoImpl) dao;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dailyLogs WHERE date BETWEEN ? AND ?", 2);
        Long start = AppUtils.dateToTimestamp(time1);
        if (start == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, start);
        }
        Long end = AppUtils.dateToTimestamp(time2);
        if (end == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, end);
        }
        // The statement is not released here. It passes into DailyLogLiveQuery, which reruns it
        // whenever the dailyLogs table is invalidated. false means the reload does not run inside
        // a transaction.
        return daoImpl.database.getInvalidationTracker().createLiveData(new String[]{"dailyLogs"}, false, new DailyLogLiveQuery(daoImpl, statement));
    }


    /**
     * Inserts only params[0]; any further arguments are ignored. Under the OR IGNORE insert, an
     * entry whose id already exists leaves the table unchanged.
     */
    public static class InsertDailyLogTask extends AsyncTask<DrinkEntry, Void, Void> {

        public DailyLogDao dao;

        public InsertDailyLogTask(DailyLogDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(final DrinkEntry... params) {
            DailyLogDaoImpl daoImpl = (DailyLogDaoImpl) dao;
            DrinkEntry entry = params[0];
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                daoImpl.insertionAdapter.insert(entry);
                // If the insert throws, setTransactionSuccessful() is skipped while endTransaction() still runs.
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            return null;
        }
    }

    /**
     * Updates the row whose id equals params[0].id; when no row has that id, nothing changes.
     */
    public static class UpdateDailyLogTask extends AsyncTask<DrinkEntry, Void, Void> {

        public DailyLogDao dao;

        public UpdateDailyLogTask(DailyLogDao dao) {
            this.dao = dao;
        }

        @Override
        public Void doInBackground(final DrinkEntry... params) {
            DailyLogDaoImpl daoImpl = (DailyLogDaoImpl) dao;
            DrinkEntry entry = params[0];
            daoImpl.database.assertNotSuspendingTransaction();
            daoImpl.database.beginTransaction();
            try {
                // endTransaction commits only after setTransactionSuccessful; if handle throws,
                // the update is rolled back.
                daoImpl.updateAdapter.handle(entry);
                daoImpl.database.setTransactionSuccessful();
            } finally {
                daoImpl.database.endTransaction();
            }
            return null;
        }
    }
}
