/*
 * Gives access to the user data record through a UserDataDaoImpl cached on the shared database
 * object. getUserData reads it synchronously on the caller's thread, while the two AsyncTask
 * subclasses insert or update it in the background, each casting the DAO to UserDataDaoImpl and
 * running one adapter on the first argument inside a transaction.
 */
package app.data.local;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.lannero.drinkwaterreminder.database.AppDatabase;
import com.lannero.drinkwaterreminder.database.AppDatabase_Impl;

import app.events.AchievementStatus;
import app.util.AppUtils;

public class UserDataRepository {

    public UserDataDao dao;

    public UserDataRepository(Application application) {

        AppDatabase_Impl db = (AppDatabase_Impl) AppDatabase.getDatabase(application);
        // The DAO is created once per database instance (double-checked locking).
        UserDataDao userDataDao;
        if (db.userDataDao != null) {
            userDataDao = db.userDataDao;
        } else {
            synchronized (db) {
                if (db.userDataDao == null) {
                    db.userDataDao = new UserDataDaoImpl(db);
                }
                userDataDao = db.userDataDao;
            }
        }
        dao = userDataDao;

    }

    /**
     * Blocks the caller while it queries and returns the first row of userData, or null when the
     * table is empty; Room checks the thread on query, so a main-thread call fails unless the
     * database allows main-thread queries.
     */
    public AchievementStatus getUserData(){
        UserDataDaoImpl impl = (UserDataDaoImpl) dao;
        AchievementStatus result = null;
        // The statement is used once and released in the finally, unlike the LiveData path where
        // the callable keeps it.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userData", 0);
        impl.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(impl.__db, statement, false, null);
        try {
            int idCol = AppUtils.getColumnIndex(cursor, "id");
            int genderCol = AppUtils.getColumnIndex(cursor, "gender");
            int weightCol = AppUtils.getColumnIndex(cursor, "weight");
            int measureUnitCol = AppUtils.getColumnIndex(cursor, "measureUnit");
            int wakeUpTimeCol = AppUtils.getColumnIndex(cursor, "wakeUpTime");
            int sleepTimeCol = AppUtils.getColumnIndex(cursor, "sleepTime");
            int achievementsCol = AppUtils.getColumnIndex(cursor, "achievements");
            int currentLongestChainCol = AppUtils.getColumnIndex(cursor, "currentLongestChain");
            int bestLongestChainCol = AppUtils.getColumnIndex(cursor, "bestLongestChain");
            int quantitiesCol = AppUtils.getColumnIndex(cursor, "quantities");
            // Only the first row is mapped; with no row, result stays null.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(idCol);
                int gender = cursor.getInt(genderCol);
                int weight = cursor.getInt(weightCol);
                String measureUnit = cursor.getString(measureUnitCol);
                String wakeUpTime = cursor.getString(wakeUpTimeCol);
                String sleepTime = cursor.getString(sleepTimeCol);
                String achievements = cursor.getString(achievementsCol);
                int currentLongestChain = cursor.getInt(currentLongestChainCol);
                int bestLongestChain = cursor.getInt(bestLongestChainCol);
                String quantities = cursor.getString(quantitiesCol);
                // Same field order as UserDataCallable, so the two readers build equal objects
                // from the same row.
                result = new AchievementStatus(id, gender, weight, measureUnit, wakeUpTime, sleepTime, achievements, currentLongestChain, bestLongestChain, quantities);
            }
        } finally {
            cursor.close();
            statement.release();
        }
        return result;
    }

    public static class InsertUserDataTask extends AsyncTask<AchievementStatus, Void, Void> {
        public UserDataDao mAsyncTaskDao;

        public InsertUserDataTask(UserDataDao asyncTaskDao){
            mAsyncTaskDao = asyncTaskDao;
        }

        @Override
        protected Void doInBackground(final AchievementStatus... params){
            UserDataDaoImpl impl = (UserDataDaoImpl) mAsyncTaskDao;
            impl.__db.assertNotSuspendingTransaction();
            impl.__db.beginTransaction();
            try {
                // A constraint failure from OR ABORT throws here, skipping
                // setTransactionSuccessful so endTransaction rolls the transaction back.
                impl.__insertionAdapterOfAchievementStatus.insert(params[0]);
                impl.__db.setTransactionSuccessful();
            } finally {
                impl.__db.endTransaction();
            }
            return null;
        }
    }

    public static class UpdateUserDataTask extends AsyncTask<AchievementStatus, Void, Void>{
        public UserDataDao mAsyncTaskDao;

        public UpdateUserDataTask(UserDataDao asyncTaskDao){
            mAsyncTaskDao = asyncTaskDao;
        }
        @Override
        protected Void doInBackground(final AchievementStatus... params){
            UserDataDaoImpl impl = (UserDataDaoImpl) mAsyncTaskDao;
            impl.__db.assertNotSuspendingTransaction();
            impl.__db.beginTransaction();
            try {
                // handle updates the row whose id matches the argument and returns a count that is
                // discarded here; an unmatched id leaves the table unchanged.
                impl.__updateAdapterOfAchievementStatus.handle(params[0]);
                impl.__db.setTransactionSuccessful();
            } finally {
                impl.__db.endTransaction();
            }
            return null;
        }
    }
}
