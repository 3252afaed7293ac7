package app.data.local;

import com.lannero.drinkwaterreminder.database.AppDatabase_Impl;

import d.s.j_2;
import d.s.q.c_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates the three tables and checks an opened database against the layout this code expects.
 */
public class SchemaOpenHelperDelegate extends j_2.a {

    public final AppDatabase_Impl database;

    public SchemaOpenHelperDelegate(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so existing tables and their rows are left as they are.
     * INSERT OR REPLACE on a fixed id keeps exactly one hash row however often this runs. The
     * three table definitions must match the column lists in b().
     */
    @Override
    public void a(d.u.a.b_2 db) {
        ((d.u.a.f.a)db).c.execSQL("CREATE TABLE IF NOT EXISTS `drinkLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `quantity` INTEGER NOT NULL)");
        ((d.u.a.f.a) db).c.execSQL("CREATE TABLE IF NOT EXISTS `dailyLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `value` INTEGER NOT NULL)");
        ((d.u.a.f.a) db).c.execSQL("CREATE TABLE IF NOT EXISTS `userData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gender` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `measureUnit` TEXT, `wakeUpTime` TEXT, `sleepTime` TEXT, `achievements` TEXT, `currentLongestChain` INTEGER NOT NULL, `bestLongestChain` INTEGER NOT NULL, `quantities` TEXT)");
        ((d.u.a.f.a) db).c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((d.u.a.f.a) db).c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b66465e7f4db7f3f956676d0f999f7f6')");
    }

    /**
     * Tables are checked in the order drinkLogs, dailyLogs, userData. The first mismatch is
     * returned with its expected and found layouts, and later tables are not checked.
     */
    @Override
    public j_2.b_2 b(d.u.a.b_2 db) {
        // Capacity equals the column count. Each descriptor must agree with the CREATE TABLE in
        // a(), including that time may be NULL.
        HashMap<String, c_2.a> _columnsDrinkLog = new HashMap<>(3);
        _columnsDrinkLog.put("id", new c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsDrinkLog.put("time", new c_2.a("time", "INTEGER", false, 0, null, 1));
        _columnsDrinkLog.put("quantity", new c_2.a("quantity", "INTEGER", true, 0, null, 1));
        // No foreign keys or indices are expected. Adding either to a table needs a matching entry
        // here, or equals fails.
        HashSet<c_2.b_2> _foreignKeysDrinkLog = new HashSet<>(0);
        HashSet<c_2.d_2> _indicesDrinkLog = new HashSet<>(0);
        c_2 _infoDrinkLog = new c_2("drinkLogs", _columnsDrinkLog, _foreignKeysDrinkLog, _indicesDrinkLog);
        c_2 _existingDrinkLog = c_2.a(db, "drinkLogs");
        if (! _infoDrinkLog.equals(_existingDrinkLog)) {
            // The message names the model class and shows both layouts so a mismatch can be
            // traced.
            return new j_2.b_2(false, "drinkLogs(com.lannero.drinkwaterreminder.model.DrinkLog).\n"
                    + " Expected:\n" + _infoDrinkLog + "\n"
                    + " Found:\n" + _existingDrinkLog);
        }

        HashMap <String, c_2.a> _columnsDailyLog = new HashMap<>(3);
        _columnsDailyLog.put("id", new c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsDailyLog.put("date", new c_2.a("date", "INTEGER", false, 0, null, 1));
        _columnsDailyLog.put("value", new c_2.a("value", "INTEGER", true, 0, null, 1));
        HashSet<c_2.b_2> _foreignKeysDailyLog = new HashSet<>(0);
        HashSet<c_2.d_2> _indicesDailyLog = new HashSet<>(0);
        c_2 _infoDailyLog = new c_2("dailyLogs", _columnsDailyLog, _foreignKeysDailyLog, _indicesDailyLog);
        c_2 _existingDailyLog = c_2.a(db, "dailyLogs");
        if (! _infoDailyLog.equals(_existingDailyLog)) {
            return new j_2.b_2(false, "dailyLogs(com.lannero.drinkwaterreminder.model.DailyLog).\n"
                    + " Expected:\n" + _infoDailyLog + "\n"
                    + " Found:\n" + _existingDailyLog);
        }

        // Ten columns. The TEXT columns may be NULL, while the INTEGER ones other than the key are
        // NOT NULL, as in a().
        HashMap<String, c_2.a> _columnsUserData = new HashMap<>(10);
        _columnsUserData.put("id", new c_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsUserData.put("gender", new c_2.a("gender", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("weight", new c_2.a("weight", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("measureUnit", new c_2.a("measureUnit", "TEXT", false, 0, null, 1));
        _columnsUserData.put("wakeUpTime", new c_2.a("wakeUpTime", "TEXT", false, 0, null, 1));
        _columnsUserData.put("sleepTime", new c_2.a("sleepTime", "TEXT", false, 0, null, 1));
        _columnsUserData.put("achievements", new c_2.a("achievements", "TEXT", false, 0, null, 1));
        _columnsUserData.put("currentLongestChain", new c_2.a("currentLongestChain", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("bestLongestChain", new c_2.a("bestLongestChain", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("quantities", new c_2.a("quantities", "TEXT", false, 0, null, 1));
        HashSet<c_2.b_2> _foreignKeysUserData = new HashSet<>(0);
        HashSet<c_2.d_2> _indicesUserData = new HashSet<>(0);
        c_2 _infoUserData = new c_2("userData", _columnsUserData, _foreignKeysUserData, _indicesUserData);
        c_2 _existingUserData = c_2.a(db, "userData");
        if (!_infoUserData.equals(_existingUserData)) {
            return new j_2.b_2(false, "userData(com.lannero.drinkwaterreminder.model.UserData).\n"
                    + " Expected:\n"
                    + _infoUserData
                    + "\n"
                    + " Found:\n"
                    + _existingUserData);
        }

        // Reached only when all three tables match.
        return new j_2.b_2(true, null);
    }
}
