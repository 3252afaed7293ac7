/*
 * Gives the UI access to daily drink entries through a DailyLogRepository built from the
 * application. Reads come back as LiveData, while insertLog and updateLog each start a fresh
 * background task on the repository's DAO and return before it runs.
 */
package app.data.local;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import app.events.DrinkEntry;

import java.util.Date;
import java.util.List;

public class DailyLogViewModel extends AndroidViewModel {

    public DailyLogRepository repository;

    public DailyLogViewModel(Application application) {
        super(application);

        repository = new DailyLogRepository(application);
    }

    public LiveData<List<DrinkEntry>> getLogsBetween(final Date startDate, Date endDate){
        return repository.getDailyLogsLiveBetween(startDate, endDate);
    }

    public LiveData<List<DrinkEntry>> getAllLogs() {
        DailyLogDaoImpl dao = (DailyLogDaoImpl) repository.dao;
        // A new statement is acquired on every call, and the LiveData re-runs it whenever the
        // dailyLogs table changes; entries arrive oldest date first.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM dailyLogs ORDER BY date ASC", 0);
        return dao.database.getInvalidationTracker().createLiveData(new String[]{"dailyLogs"}, false, new DailyLogListQuery(dao, statement));
    }

    public void insertLog(DrinkEntry drinkEntry){
        new DailyLogRepository.InsertDailyLogTask(repository.dao).execute(new DrinkEntry[]{drinkEntry});
    }

    public void updateLog(DrinkEntry drinkEntry){
        new DailyLogRepository.UpdateDailyLogTask(repository.dao).execute(new DrinkEntry[]{drinkEntry});
    }
}
