/*
 * Keeps one Room database named waterDrinkReminderDB in a static field, built on the first call
 * from the application context with truncate journal mode and main-thread queries allowed.
 */
package com.lannero.drinkwaterreminder.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public static AppDatabase instance;

    public static AppDatabase getDatabase(final Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "waterDrinkReminderDB")
                    .allowMainThreadQueries().setJournalMode(RoomDatabase.JournalMode.TRUNCATE).build();
        }
        return instance;
    }

}
