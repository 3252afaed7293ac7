/*
 * Runs an already bound SELECT on dailyLogs and maps each row to a DrinkEntry, returning them as a
 * list. call() executes the statement through DBUtil against the DAO's database and always closes
 * the cursor. It never releases the statement, so the same object can be called again; the
 * statement is freed only from finalize().
 */
package app.data.local;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.events.DrinkEntry;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class DailyLogListQuery implements Callable<List<DrinkEntry>> {
    public final RoomSQLiteQuery statement;
    public final DailyLogDaoImpl dao;

    public DailyLogListQuery(DailyLogDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    /**
     * Runs only if the collector finalizes this object, so when statement.release() happens is not
     * fixed, and it may never happen.
     */
    @Override
    public void finalize() {
        statement.release();
    }

    @Override
    public List<DrinkEntry> call() throws Exception {
        // false tells DBUtil not to copy the cursor, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            // Indexes are resolved by name once, before the loop, so each row needs only
            // positional reads.
            final int _cursorIndexOfId = AppUtils.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = AppUtils.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfValue = AppUtils.getColumnIndexOrThrow(_cursor, "value");
            // getCount() presizes the list. An empty result yields an empty list, never null.
            final List<DrinkEntry> _result = new ArrayList<DrinkEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final Date _tmpDate;
                final Long _tmp;
                // A NULL date stays a null Long for the converter instead of being read with
                // getLong.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = AppUtils.timestampToDate(_tmp);

                final int _tmpValue;
                _tmpValue = _cursor.getInt(_cursorIndexOfValue);

                _result.add(new DrinkEntry(_tmpId, _tmpDate, _tmpValue));
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a lookup or conversion throws.
            _cursor.close();
        }
    }
}
