/*
 * The concrete Room database behind AppDatabase. It builds the SQLite open helper around
 * SchemaOpenHelperDelegate at version 1, registers the drinkLogs, dailyLogs and userData tables
 * for change tracking, and can empty all three in one transaction.
 */
package com.lannero.drinkwaterreminder.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.local.DailyLogDao;
import app.data.local.DrinkLogDao;
import app.data.local.SchemaOpenHelperDelegate;
import app.data.local.UserDataDao;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile UserDataDao userDataDao;

  public volatile DrinkLogDao drinkLogDao;

  public volatile DailyLogDao dailyLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    RoomOpenHelper callback = new RoomOpenHelper(configuration, new SchemaOpenHelperDelegate(this, 1),
        "b66465e7f4db7f3f956676d0f999f7f6", "bdc6fcbcdb0f902af4810e4b1495a2cc");
    return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(callback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these table names are watched, so a table missing from this list would not trigger
    // change notifications.
    return new InvalidationTracker(this, "drinkLogs", "dailyLogs", "userData");
  }

  @Override
  public void clearAllTables() {
    // Room skips this check when main-thread queries are allowed, as AppDatabase's builder does.
    assertNotMainThread();
    SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    // The three deletes commit together; if any of them fails, endTransaction runs in finally
    // without setTransactionSuccessful and all three are rolled back.
    beginTransaction();
    try {
      db.execSQL("DELETE FROM `drinkLogs`");
      db.execSQL("DELETE FROM `dailyLogs`");
      db.execSQL("DELETE FROM `userData`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  /**
   * Called by SchemaOpenHelperDelegate.onOpen: keeps the opened database and starts the
   * invalidation tracker, so LiveData queries run again after writes.
   */
  public void onOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }
}
