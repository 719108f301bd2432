/*
 * A Room DAO over two SQLite tables: Splash, which holds the entries, and SplashInfo, which holds
 * per-id state such as noShowUntil and seen counts. Every operation runs against the RoomDatabase
 * passed to the constructor. The constructor prepares reusable insert adapters and delete
 * statements. Writes run inside a transaction that commits only if no exception escapes, and reads
 * map cursor rows to Splash or SplashResult by fixed column positions. getVisibleSplashResults
 * joins the two tables and returns, as a Flowable, the splashes not currently suppressed, sorted
 * by their order column. Enum-like fields are stored as strings through PopupTypeConverter's
 * static encode and decode methods.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import com.quavetia.stuckyi.data.local.model.LinkType;
import com.quavetia.stuckyi.data.local.model.PopupResource;
import com.quavetia.stuckyi.data.local.model.PopupType;
import com.quavetia.stuckyi.data.local.model.Splash;
import com.quavetia.stuckyi.data.local.model.SplashInfo;
import com.quavetia.stuckyi.data.local.model.SplashResult;
import com.quavetia.stuckyi.data.local.typeConverter.PopupTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.RxRoomHelper;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import unnamed.SqlPlaceholders;
import io.reactivex.Flowable;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * 스플래시 정보를 가져오는 DAO.
 */
public final class SplashDaoImpl implements SplashDao {
    private final RoomDatabase database;
    /**
     * An EntityInsertionAdapter compiles its insert once and reuses it, so these adapters live as
     * long as the DAO.
     */
    private final androidx.room.EntityInsertionAdapter<Splash> splashInsertionAdapter;
    private final androidx.room.EntityInsertionAdapter<SplashInfo> splashInfoInsertionAdapter;
    /**
     * Room shares these compiled DELETE statements between calls; each acquire() must be paired
     * with release(), and the methods below do this in finally.
     */
    private final androidx.room.SharedSQLiteStatement clearSplashStatement;
    private final androidx.room.SharedSQLiteStatement clearSplashInfoStatement;

    public SplashDaoImpl(RoomDatabase database) {
        this.database = database;
        this.splashInsertionAdapter = new androidx.room.EntityInsertionAdapter<Splash>(database) {
            @Override
            public String createQuery() {
                // On a uniqueness conflict, INSERT OR REPLACE makes SQLite delete the existing row
                // and insert this one, so a repeated key overwrites every column, including those
                // bound as NULL.
                return "INSERT OR REPLACE INTO `Splash` (`id`,`link`,`linkType`,`message`,`popupResource`,`scheme`,`title`,`type`,`displayCount`,`displayDuration`,`displayCountPeriod`,`order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"; }

            @Override
            public void bind(SupportSQLiteStatement stmt, Splash value) {
                // Parameter positions 1 to 12 follow the column list in createQuery, so adding or
                // reordering a column requires changing both. id is bound directly; every other
                // value binds NULL when absent.
                stmt.bindLong(1, value.getId());
                if (value.getLink() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getLink());
                }

                final String _tmp;
                // A null returned by the encoder is stored as SQL NULL rather than as a string.
                _tmp = PopupTypeConverter.encodeLinkType(value.getLinkType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }

                if (value.getMessage() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMessage());
                }

                final String _tmp_1;
                _tmp_1 = PopupTypeConverter.encodePopupResource(value.getPopupResource());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }

                if (value.getScheme() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getScheme());
                }

                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }

                final String _tmp_2;
                _tmp_2 = PopupTypeConverter.encodePopupType(value.getType());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }

                // Integer wrappers reach bindLong only after the null check, which avoids an
                // unboxing NullPointerException on a missing count.
                if (value.getDisplayCount() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getDisplayCount());
                }

                if (value.getDisplayDuration() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getDisplayDuration());
                }

                if (value.getDisplayCountPeriod() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDisplayCountPeriod());
                }

                if (value.getOrder() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getOrder());
                }
            }
        };
        this.splashInfoInsertionAdapter = new androidx.room.EntityInsertionAdapter<SplashInfo>(database) {
            @Override
            public String createQuery() {
                // The same replace rule applies here: a SplashInfo with an existing key replaces
                // the whole row.
                return "INSERT OR REPLACE INTO `SplashInfo` (`id`,`noShowUntil`,`seenCount`,`firstSeenTime`,`lastSeenTime`) VALUES (?,?,?,?,?)"; }

            @Override
            public void bind(SupportSQLiteStatement stmt, SplashInfo value) {
                stmt.bindLong(1, value.getId());
                // noShowUntil is bound without a null check, so every row written through this
                // adapter has a non-NULL noShowUntil for the < comparison in
                // getVisibleSplashResults.
                stmt.bindLong(2, value.getNoShowUntil());
                if (value.getSeenCount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getSeenCount());
                }

                if (value.getFirstSeenTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getFirstSeenTime());
                }

                if (value.getLastSeenTime() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getLastSeenTime());
                }
            }
        };

        this.clearSplashStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Splash"; }
        };

        this.clearSplashInfoStatement = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM SplashInfo"; }
        };
    }

    @Override
    public void clearSplashes() {
        // Runs the SplashDao interface's default body, which Kotlin compiles into DefaultImpls,
        // inside one transaction. If it throws, setTransactionSuccessful is skipped and
        // endTransaction rolls all of its work back.
        database.beginTransaction();
        try {
            SplashDao.DefaultImpls.clearSplashes(this);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

	@Override
    public List<Splash> getSplashes() {
        final String _sql = "SELECT `Splash`.`id` AS `id`, `Splash`.`link` AS `link`, `Splash`.`linkType` AS `linkType`, `Splash`.`message` AS `message`, `Splash`.`popupResource` AS `popupResource`, `Splash`.`scheme` AS `scheme`, `Splash`.`title` AS `title`, `Splash`.`type` AS `type`, `Splash`.`displayCount` AS `displayCount`, `Splash`.`displayDuration` AS `displayDuration`, `Splash`.`displayCountPeriod` AS `displayCountPeriod`, `Splash`.`order` AS `order` FROM Splash";
        // The query has no parameters, so it is acquired with a count of zero; release() in
        // finally returns it to Room's pool.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // A Room check that fails if this blocking call is made while a suspending Room
        // transaction is active.
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // These fixed positions match the alias order in _sql, from 0 for id to 11 for order;
            // changing the SELECT list without updating them would read the wrong columns.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfLink = 1;
            final int _cursorIndexOfLinkType = 2;
            final int _cursorIndexOfMessage = 3;
            final int _cursorIndexOfPopupResource = 4;
            final int _cursorIndexOfScheme = 5;
            final int _cursorIndexOfTitle = 6;
            final int _cursorIndexOfType = 7;
            final int _cursorIndexOfDisplayCount = 8;
            final int _cursorIndexOfDisplayDuration = 9;
            final int _cursorIndexOfDisplayCountPeriod = 10;
            final int _cursorIndexOfOrder = 11;
            // Capacity is sized to the row count, and an empty table yields an empty list, never
            // null.
            final List<Splash> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpLink;
                // Each nullable column is tested with isNull first, so a SQL NULL becomes a Java
                // null instead of whatever default the getter would return.
                if (_cursor.isNull(_cursorIndexOfLink)) {
                    _tmpLink = null;
                } else {
                    _tmpLink = _cursor.getString(_cursorIndexOfLink);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfLinkType)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfLinkType);
                }
                final LinkType _tmpLinkType;
                // The decoder receives null for a NULL column, and what it returns for that is up
                // to PopupTypeConverter.
                _tmpLinkType = PopupTypeConverter.decodeLinkType(_tmp);
                final String _tmpMessage;
                if (_cursor.isNull(_cursorIndexOfMessage)) {
                    _tmpMessage = null;
                } else {
                    _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                }
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfPopupResource)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfPopupResource);
                }
                final PopupResource _tmpPopupResource;
                _tmpPopupResource = PopupTypeConverter.decodePopupResource(_tmp_1);
                final String _tmpScheme;
                if (_cursor.isNull(_cursorIndexOfScheme)) {
                    _tmpScheme = null;
                } else {
                    _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfType);
                }
                final PopupType _tmpType;
                _tmpType = PopupTypeConverter.decodePopupType(_tmp_2);
                final Integer _tmpDisplayCount;
                if (_cursor.isNull(_cursorIndexOfDisplayCount)) {
                    _tmpDisplayCount = null;
                } else {
                    _tmpDisplayCount = _cursor.getInt(_cursorIndexOfDisplayCount);
                }
                final Integer _tmpDisplayDuration;
                if (_cursor.isNull(_cursorIndexOfDisplayDuration)) {
                    _tmpDisplayDuration = null;
                } else {
                    _tmpDisplayDuration = _cursor.getInt(_cursorIndexOfDisplayDuration);
                }
                final String _tmpDisplayCountPeriod;
                if (_cursor.isNull(_cursorIndexOfDisplayCountPeriod)) {
                    _tmpDisplayCountPeriod = null;
                } else {
                    _tmpDisplayCountPeriod = _cursor.getString(_cursorIndexOfDisplayCountPeriod);
                }
                final Integer _tmpOrder;
                if (_cursor.isNull(_cursorIndexOfOrder)) {
                    _tmpOrder = null;
                } else {
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                }
                _result.add(new Splash(_tmpId, _tmpLink, _tmpLinkType, _tmpMessage, _tmpPopupResource, _tmpScheme, _tmpTitle, _tmpType, _tmpDisplayCount, _tmpDisplayDuration, _tmpDisplayCountPeriod, _tmpOrder));
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release(), both on normal return and on an
            // exception.
            _cursor.close();
            _statement.release();
        }
    }

	@Override
    public void deleteSplashes(List<Long> ids) {
        database.assertNotSuspendingTransaction();
        // The SQL is rebuilt on every call because the number of placeholders depends on
        // ids.size(), so it is compiled fresh instead of taken from a shared statement.
        StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
        // Removes SplashInfo rows whose id is not in ids: with SplashInfo ids 1, 2 and 3 and ids
        // [1, 3], only row 2 is deleted.
        _stringBuilder.append("DELETE FROM SplashInfo WHERE id NOT IN (");
        final int _inputSize = ids.size();
        SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        // Binds one argument per element in list order, starting at index 1. A null element binds
        // SQL NULL, which makes NOT IN never true, so nothing is deleted in that case.
        for (Long id : ids) {
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, id);
            }
            _argIndex ++;
        }
        database.beginTransaction();
        try {
            // The affected-row count returned here is discarded, and only the compiled statement
            // runs inside the transaction.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

	@Override
    public void insertSplashInfo(SplashInfo splashInfo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // One transaction per call; if the insert throws, endTransaction rolls it back and the
            // exception reaches the caller.
            splashInfoInsertionAdapter.insert(splashInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

	@Override
    public void insertSplashes(List<Splash> splashes) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is inserted in one transaction, so if any row fails, none of the list
            // is kept.
            splashInsertionAdapter.insert(splashes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

	@Override
    public void deleteAllSplashes() {
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after endTransaction, so the
        // shared statement goes back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = clearSplashInfoStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearSplashInfoStatement.release(_stmt);
        }
    }

	@Override
    public int getSplashCount() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = clearSplashStatement.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            clearSplashStatement.release(_stmt);
        }
    }

    @Override
    public List<Long> replaceAllSplashes(List<Splash> splashes) {
        database.beginTransaction();
        try {
            // The interface's default body runs inside this transaction, so all of its steps
            // commit together. The id list is captured before the commit and returned only if
            // endTransaction completes.
            final List<Long> _result = SplashDao.DefaultImpls.replaceAllSplashes(this, splashes);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<SplashResult>> getVisibleSplashResults(long nowEpoch) {
        // LEFT OUTER JOIN keeps every Splash even without a SplashInfo row; such a row reads NULL
        // in all SI columns and passes through SI.id IS NULL. Rows that have info pass only when
        // noShowUntil is strictly below nowEpoch: with noShowUntil 1000, a nowEpoch of 1000 hides
        // the splash and 1001 shows it. SQLite sorts NULL order values first in ascending order.
        final String _sql = "SELECT S.id, S.link, S.linkType, S.message, S.popupResource, S.scheme, S.title, S.type, S.displayCount, S.displayDuration, SI.seenCount, SI.firstSeenTime, SI.lastSeenTime, S.displayCountPeriod FROM Splash AS S LEFT OUTER JOIN SplashInfo AS SI ON S.id = SI.id WHERE SI.noShowUntil < ? OR SI.id IS NULL ORDER BY S.`order` ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // nowEpoch is bound once, outside call(), so every run of call() compares against this
        // same value rather than the current time.
        _statement.bindLong(_argIndex, nowEpoch);
        return RxRoomHelper.createFlowable(database, false, new String[] {"Splash","SplashInfo"}, new Callable<List<SplashResult>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<SplashResult> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Positions follow the SELECT list: Splash columns at 0 to 9, SplashInfo
                    // columns at 10 to 12, and displayCountPeriod last at 13, out of table order;
                    // keep these in step with _sql.
                    final int _cursorIndexOfId = 0;
                    final int _cursorIndexOfLink = 1;
                    final int _cursorIndexOfLinkType = 2;
                    final int _cursorIndexOfMessage = 3;
                    final int _cursorIndexOfPopupResource = 4;
                    final int _cursorIndexOfScheme = 5;
                    final int _cursorIndexOfTitle = 6;
                    final int _cursorIndexOfType = 7;
                    final int _cursorIndexOfDisplayCount = 8;
                    final int _cursorIndexOfDisplayDuration = 9;
                    final int _cursorIndexOfSeenCount = 10;
                    final int _cursorIndexOfFirstSeenTime = 11;
                    final int _cursorIndexOfLastSeenTime = 12;
                    final int _cursorIndexOfDisplayCountPeriod = 13;
                    final List<SplashResult> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpLink;
                        if (_cursor.isNull(_cursorIndexOfLink)) {
                            _tmpLink = null;
                        } else {
                            _tmpLink = _cursor.getString(_cursorIndexOfLink);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfLinkType)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfLinkType);
                        }
                        final LinkType _tmpLinkType;
                        _tmpLinkType = PopupTypeConverter.decodeLinkType(_tmp);
                        final String _tmpMessage;
                        if (_cursor.isNull(_cursorIndexOfMessage)) {
                            _tmpMessage = null;
                        } else {
                            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                        }
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfPopupResource)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfPopupResource);
                        }
                        final PopupResource _tmpPopupResource;
                        _tmpPopupResource = PopupTypeConverter.decodePopupResource(_tmp_1);
                        final String _tmpScheme;
                        if (_cursor.isNull(_cursorIndexOfScheme)) {
                            _tmpScheme = null;
                        } else {
                            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
                        }
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfType);
                        }
                        final PopupType _tmpType;
                        _tmpType = PopupTypeConverter.decodePopupType(_tmp_2);
                        final Integer _tmpDisplayCount;
                        if (_cursor.isNull(_cursorIndexOfDisplayCount)) {
                            _tmpDisplayCount = null;
                        } else {
                            _tmpDisplayCount = _cursor.getInt(_cursorIndexOfDisplayCount);
                        }
                        final Integer _tmpDisplayDuration;
                        if (_cursor.isNull(_cursorIndexOfDisplayDuration)) {
                            _tmpDisplayDuration = null;
                        } else {
                            _tmpDisplayDuration = _cursor.getInt(_cursorIndexOfDisplayDuration);
                        }
                        // Because of the outer join, seenCount, firstSeenTime and lastSeenTime are
                        // null for any splash without a SplashInfo row, so these must stay
                        // nullable.
                        final Integer _tmpSeenCount;
                        if (_cursor.isNull(_cursorIndexOfSeenCount)) {
                            _tmpSeenCount = null;
                        } else {
                            _tmpSeenCount = _cursor.getInt(_cursorIndexOfSeenCount);
                        }
                        final Long _tmpFirstSeenTime;
                        if (_cursor.isNull(_cursorIndexOfFirstSeenTime)) {
                            _tmpFirstSeenTime = null;
                        } else {
                            _tmpFirstSeenTime = _cursor.getLong(_cursorIndexOfFirstSeenTime);
                        }
                        final Long _tmpLastSeenTime;
                        if (_cursor.isNull(_cursorIndexOfLastSeenTime)) {
                            _tmpLastSeenTime = null;
                        } else {
                            _tmpLastSeenTime = _cursor.getLong(_cursorIndexOfLastSeenTime);
                        }
                        final String _tmpDisplayCountPeriod;
                        if (_cursor.isNull(_cursorIndexOfDisplayCountPeriod)) {
                            _tmpDisplayCountPeriod = null;
                        } else {
                            _tmpDisplayCountPeriod = _cursor.getString(_cursorIndexOfDisplayCountPeriod);
                        }
                        _result.add(new SplashResult(_tmpId, _tmpLink, _tmpLinkType, _tmpMessage, _tmpPopupResource, _tmpScheme, _tmpTitle, _tmpType, _tmpDisplayCount, _tmpDisplayDuration, _tmpSeenCount, _tmpFirstSeenTime, _tmpLastSeenTime, _tmpDisplayCountPeriod));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed on each run; the statement stays open for the next
                    // run of call().
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Returns an empty list: this DAO names no converter classes, and PopupTypeConverter is
     * reached only through static calls.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public List<Long> getRemovedSplashIds(List<Long> remainIds) {
        final StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
        // Returns the Splash ids that are absent from remainIds: with Splash ids 1, 2 and 3 and
        // remainIds [2], the result is [1, 3].
        _stringBuilder.append("SELECT id FROM Splash WHERE id NOT IN (");
        final int _inputSize = remainIds.size();
        SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size, and one value is bound per element in list
        // order, nulls as SQL NULL. A null element makes NOT IN never true, so the result is then
        // empty.
        final int _argCount = 0 + _inputSize;
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : remainIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The guard runs after binding but before the query, since binding touches no database
        // state.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item_1;
                // Column 0 is the only column selected, and a NULL value is kept as a null list
                // element rather than skipped.
                if (_cursor.isNull(0)) {
                    _item_1 = null;
                } else {
                    _item_1 = _cursor.getLong(0);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release(), whether the loop completes or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
