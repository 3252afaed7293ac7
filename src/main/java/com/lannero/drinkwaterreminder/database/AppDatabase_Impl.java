package com.lannero.drinkwaterreminder.database;

import app.data.local.DrinkLogDao;
import app.data.local.ProfileDao;
import app.data.local.UserDataDao;

/**
 * Found by name in getDatabase, so renaming it breaks that reflective lookup.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public volatile UserDataDao _userDataDao;

  public volatile DrinkLogDao _drinkLogDao;

  public volatile ProfileDao _profileDao;
}
