/*
 * Exposes the user data record to the UI: a LiveData that re-reads userData on every change, a
 * blocking one-off read through the repository, and an update that runs in a background AsyncTask
 * and returns at once.
 */
package app.data.local;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.room.RoomSQLiteQuery;

import app.events.AchievementStatus;

public class UserDataViewModel extends AndroidViewModel {

    public UserDataRepository repository;

    public UserDataViewModel(Application application) {
        super(application);

        repository = new UserDataRepository(application);
    }

    public LiveData<AchievementStatus> observeUserData() {
        UserDataDaoImpl dao = (UserDataDaoImpl) repository.dao;
        // Each call builds a new LiveData with its own statement, which UserDataCallable releases
        // when finalized.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM userData", 0);
        return dao.__db.getInvalidationTracker().createLiveData(new String[]{"userData"}, false, new UserDataCallable(dao, statement));
    }

    public AchievementStatus getUserData() {
        return repository.getUserData();
    }

    public void updateUserData(AchievementStatus user) {
        new UserDataRepository.UpdateUserDataTask(repository.dao).execute(new AchievementStatus[]{user});
    }
}
