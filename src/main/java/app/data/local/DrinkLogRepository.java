/*
 * Gives access to drink logs through a single DrinkLogDaoImpl cached on the shared database
 * object. Range reads come back as LiveData that Room re-runs when drinkLogs changes; writes go
 * through three AsyncTask subclasses that each take the DAO, cast it to DrinkLogDaoImpl and apply
 * one adapter to the first argument inside a transaction.
 */
package app.data.local;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.lannero.drinkwaterreminder.database.AppDatabase_Impl;

import app.events.DrinkLog;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;

public class DrinkLogRepository {

    public DrinkLogDao dao;

    public  DrinkLogRepository (Application application){
        AppDatabase_Impl db = (AppDatabase_Impl) AppDatabase.getDatabase(application);
        // The DAO is created once per database instance (double-checked locking).
        DrinkLogDao drinkLogDao;
        if (db.drinkLogDao != null) {
            drinkLogDao = db.drinkLogDao;
        } else {
            synchronized (db) {
                if (db.drinkLogDao == null) {
                    db.drinkLogDao = new DrinkLogDaoImpl(db);
                }
                drinkLogDao = db.drinkLogDao;
            }
        }
        dao = drinkLogDao;
    }

    public LiveData<List<DrinkLog>> getLogsBetween(final Date startDate, Date endDate){
        DrinkLogDaoImpl impl = (DrinkLogDaoImpl) dao;
        // BETWEEN includes both ends, and rows come newest first. If either date converts to null
        // its slot is bound to NULL, and a comparison with NULL matches no row, so the list is
        // empty.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM drinkLogs WHERE time BETWEEN ? AND ? ORDER BY time DESC", 2);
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
        // Ownership of the statement passes to the callable, which releases it in finalize, so it
        // is not released here.
        return impl.__db.getInvalidationTracker().createLiveData(new String[]{"drinkLogs"}, false, new DrinkLogsBetweenCallable(impl, statement));
    }

    public static class InsertDrinkLogTask extends AsyncTask<DrinkLog, Void, Void>{
        public DrinkLogDao mAsyncTaskDao;

        public InsertDrinkLogTask(DrinkLogDao asyncTaskDao){
            mAsyncTaskDao = asyncTaskDao;
        }

        @Override
        protected Void doInBackground(final DrinkLog... params){
            DrinkLogDaoImpl impl = (DrinkLogDaoImpl) mAsyncTaskDao;
            impl.__db.assertNotSuspendingTransaction();
            impl.__db.beginTransaction();
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally rolls the change back.
            try {
                impl.__insertionAdapterOfDrinkLog.insert(params[0]);
                impl.__db.setTransactionSuccessful();
            } finally {
                impl.__db.endTransaction();
            }
            return null;
        }
    }

    public static class UpdateDrinkLogTask extends AsyncTask<DrinkLog, Void, Void>{
        public DrinkLogDao mAsyncTaskDao;

        public UpdateDrinkLogTask(DrinkLogDao asyncTaskDao){
            mAsyncTaskDao = asyncTaskDao;
        }

        @Override
        protected Void doInBackground(final DrinkLog... params){
            DrinkLogDaoImpl impl = (DrinkLogDaoImpl) mAsyncTaskDao;
            impl.__db.assertNotSuspendingTransaction();
            impl.__db.beginTransaction();
            try {
                // The single entry is wrapped in an array for handleMultiple; the row is matched
                // by id, and no match changes nothing.
                impl.__updateAdapterOfDrinkLog.handleMultiple(new DrinkLog[]{params[0]});
                impl.__db.setTransactionSuccessful();
            } finally {
                impl.__db.endTransaction();
            }
            return null;
        }
    }

    public static class DeleteDrinkLogTask extends AsyncTask<DrinkLog, Void, Void>{
        public DrinkLogDao mAsyncTaskDao;

        public DeleteDrinkLogTask(DrinkLogDao asyncTaskDao){
            mAsyncTaskDao = asyncTaskDao;
        }

        @Override
        protected Void doInBackground(final DrinkLog... params){
            DrinkLogDaoImpl impl = (DrinkLogDaoImpl) mAsyncTaskDao;
            impl.__db.assertNotSuspendingTransaction();
            impl.__db.beginTransaction();
            try {
                // Deletes the row whose id equals params[0].id; the entry's other fields play no
                // part.
                impl.__deletionAdapterOfDrinkLog.handle(params[0]);
                impl.__db.setTransactionSuccessful();
            } finally {
                impl.__db.endTransaction();
            }
            return null;
        }
    }
}
