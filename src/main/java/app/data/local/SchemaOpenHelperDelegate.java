/*
 * Room open-helper callbacks for a database with the drinkLogs, dailyLogs and userData tables.
 * createAllTables builds the tables and writes the identity-hash row. onValidateSchema builds the
 * expected TableInfo for each table, compares it with what TableInfo.read finds in the file, and
 * reports the first mismatch. dropAllTables removes the three data tables, and onOpen hands the
 * opened database to the database object. Each schema is written twice, as SQL and as TableInfo
 * descriptors, and the two must change together or validation fails on the next open.
 */
package app.data.local;

import com.lannero.drinkwaterreminder.database.AppDatabase_Impl;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

public class SchemaOpenHelperDelegate extends RoomOpenHelper.Delegate {

    public final AppDatabase_Impl database;

    /**
     * The database instance is kept only so onOpen() can notify it; version goes unchanged to the
     * base delegate.
     */
    public SchemaOpenHelperDelegate(AppDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so existing tables and their rows are left as they are.
     * INSERT OR REPLACE on a fixed id keeps exactly one hash row however often this runs. The
     * three table definitions must match the column lists in onValidateSchema().
     */
    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `drinkLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `quantity` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dailyLogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `value` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `userData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gender` INTEGER NOT NULL, `weight` INTEGER NOT NULL, `measureUnit` TEXT, `wakeUpTime` TEXT, `sleepTime` TEXT, `achievements` TEXT, `currentLongestChain` INTEGER NOT NULL, `bestLongestChain` INTEGER NOT NULL, `quantities` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b66465e7f4db7f3f956676d0f999f7f6')");
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Capacity equals the column count. Each descriptor must agree with the CREATE TABLE in
        // createAllTables(), including that time may be NULL.
        HashMap<String, TableInfo.Column> _columnsDrinkLog = new HashMap<>(3);
        // The arguments are column name, declared type, NOT NULL flag, position in the primary key
        // (1 for id, 0 otherwise) and no default value.
        _columnsDrinkLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDrinkLog.put("time", new TableInfo.Column("time", "INTEGER", false, 0, null, 1));
        _columnsDrinkLog.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, 1));
        // The empty sets declare no foreign keys and no indices, so an index added to the table in
        // the file would make equals() fail.
        HashSet<TableInfo.ForeignKey> _foreignKeysDrinkLog = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesDrinkLog = new HashSet<>(0);
        TableInfo _infoDrinkLog = new TableInfo("drinkLogs", _columnsDrinkLog, _foreignKeysDrinkLog, _indicesDrinkLog);
        // TableInfo.read inspects the table as it exists in the file; a missing table reads
        // differently and fails the comparison.
        TableInfo _existingDrinkLog = TableInfo.read(db, "drinkLogs");
        // Returns on the first mismatch, so later tables are not checked; the message shows the
        // expected and found descriptions side by side.
        if (! _infoDrinkLog.equals(_existingDrinkLog)) {
            return new RoomOpenHelper.ValidationResult(false, "drinkLogs(com.lannero.drinkwaterreminder.model.DrinkLog).\n"
                    + " Expected:\n" + _infoDrinkLog + "\n"
                    + " Found:\n" + _existingDrinkLog);
        }

        HashMap <String, TableInfo.Column> _columnsDailyLog = new HashMap<>(3);
        _columnsDailyLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        // date is nullable here because the DAO binds NULL when the converter yields no timestamp.
        _columnsDailyLog.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsDailyLog.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysDailyLog = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesDailyLog = new HashSet<>(0);
        TableInfo _infoDailyLog = new TableInfo("dailyLogs", _columnsDailyLog, _foreignKeysDailyLog, _indicesDailyLog);
        TableInfo _existingDailyLog = TableInfo.read(db, "dailyLogs");
        if (! _infoDailyLog.equals(_existingDailyLog)) {
            return new RoomOpenHelper.ValidationResult(false, "dailyLogs(com.lannero.drinkwaterreminder.model.DailyLog).\n"
                    + " Expected:\n" + _infoDailyLog + "\n"
                    + " Found:\n" + _existingDailyLog);
        }

        // Ten columns. The TEXT columns may be NULL, while the INTEGER ones other than the key are
        // NOT NULL, as in createAllTables().
        HashMap<String, TableInfo.Column> _columnsUserData = new HashMap<>(10);
        _columnsUserData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUserData.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("measureUnit", new TableInfo.Column("measureUnit", "TEXT", false, 0, null, 1));
        _columnsUserData.put("wakeUpTime", new TableInfo.Column("wakeUpTime", "TEXT", false, 0, null, 1));
        _columnsUserData.put("sleepTime", new TableInfo.Column("sleepTime", "TEXT", false, 0, null, 1));
        _columnsUserData.put("achievements", new TableInfo.Column("achievements", "TEXT", false, 0, null, 1));
        _columnsUserData.put("currentLongestChain", new TableInfo.Column("currentLongestChain", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("bestLongestChain", new TableInfo.Column("bestLongestChain", "INTEGER", true, 0, null, 1));
        _columnsUserData.put("quantities", new TableInfo.Column("quantities", "TEXT", false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysUserData = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesUserData = new HashSet<>(0);
        TableInfo _infoUserData = new TableInfo("userData", _columnsUserData, _foreignKeysUserData, _indicesUserData);
        TableInfo _existingUserData = TableInfo.read(db, "userData");
        if (!_infoUserData.equals(_existingUserData)) {
            return new RoomOpenHelper.ValidationResult(false, "userData(com.lannero.drinkwaterreminder.model.UserData).\n"
                    + " Expected:\n"
                    + _infoUserData
                    + "\n"
                    + " Found:\n"
                    + _existingUserData);
        }

        // Reached only when all three tables match their descriptors.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        // IF EXISTS keeps the drops from failing on a table that is already gone;
        // room_master_table is not dropped.
        db.execSQL("DROP TABLE IF EXISTS `drinkLogs`");
        db.execSQL("DROP TABLE IF EXISTS `dailyLogs`");
        db.execSQL("DROP TABLE IF EXISTS `userData`");
    }

    /**
     * Nothing runs after creation beyond createAllTables().
     */
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        // Forwards every open to the database instance.
        database.onOpened(db);
    }
}
