/*
 * Serves as the loader behind the LiveData that the repository's range query returns. Room's
 * invalidation tracker reruns call() whenever dailyLogs changes, rebuilding the full list from the
 * same bound statement. Because of that reuse, call() never releases the statement; only
 * finalize() does.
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

public class DailyLogLiveQuery implements Callable<List<DrinkEntry>> {
    public final DailyLogDaoImpl dao;
    public final RoomSQLiteQuery statement;

    public DailyLogLiveQuery(DailyLogDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public List<DrinkEntry> call() throws Exception {
        // Each rerun opens a fresh cursor on the held statement, without copying the cursor and
        // without a cancellation signal.
        final Cursor _cursor = DBUtil.query(this.dao.database, this.statement, false, null);
        try {
            final int _cursorIndexOfId = AppUtils.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = AppUtils.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfValue = AppUtils.getColumnIndexOrThrow(_cursor, "value");
            // The list is sized to the row count; a range with no rows gives an empty list.
            final List<DrinkEntry> _result = new ArrayList<DrinkEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DrinkEntry _item;
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final Date _tmpDate;
                final Long _tmp;
                // A NULL date is passed on as a null Long rather than read as a number.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = AppUtils.timestampToDate(_tmp);

                final int _tmpValue;
                _tmpValue = _cursor.getInt(_cursorIndexOfValue);
                _item = new DrinkEntry(_tmpId, _tmpDate, _tmpValue);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even if mapping a row throws, so reruns do not
            // leak cursors.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // This is the only release of the statement, so it returns to the pool only when this
        // object is finalized.
        statement.release();
    }
}
