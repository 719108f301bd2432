/*
 * Stores and reads sound and sound-effect settings, play history and extracted-sound records in a
 * Room database through the SoundInfoDao interface. The constructor builds insertion adapters and
 * reusable delete statements, all bound to the one database passed in, and every later method goes
 * through that same database. Writes run synchronously inside a transaction that commits only
 * after the statement succeeds. Reads build their query up front and wrap the cursor-to-object
 * mapping in a Callable handed to RxRoomHelper as a Single or Flowable. Status and new-mark fields
 * pass through SoundTypeConverter as strings, and booleans are kept as integers 1 and 0.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.local.model.ExtractSoundInfo;
import com.quavetia.stuckyi.data.local.model.SfxHistory;
import com.quavetia.stuckyi.data.local.model.SfxInfo;
import com.quavetia.stuckyi.data.local.model.SoundHistory;
import com.quavetia.stuckyi.data.local.model.SoundInfo;
import com.quavetia.stuckyi.data.local.typeConverter.SoundTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.EmptyResultException;
import io.reactivex.Flowable;
import io.reactivex.Single;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements SoundInfoDao over five tables: SoundInfo, SfxInfo, soundHistory, sfxHistory and
 * ExtractSoundInfo. Each overriding method either performs one write in its own transaction or
 * returns a reactive wrapper whose Callable opens, maps and closes a cursor on each run.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SoundDaoImpl implements SoundInfoDao {
  // Shared by every adapter, statement and query below; it supplies the transactions and the
  // cursors, so all work in this class goes through one database.
  private final RoomDatabase database;

  // Writes one SoundInfo row with INSERT OR REPLACE, so a row that collides on a unique or primary
  // key is removed and replaced rather than making the insert fail.
  private final EntityInsertionAdapter<SoundInfo> soundInfoInserter;

  // Writes one SfxInfo row with the same replace-on-conflict rule and the same column layout as
  // the SoundInfo adapter.
  private final EntityInsertionAdapter<SfxInfo> sfxInfoInserter;

  // Writes one soundHistory row; a row with a conflicting key is replaced, so writing the same key
  // again replaces that row instead of adding a duplicate.
  private final EntityInsertionAdapter<SoundHistory> soundHistoryInserter;

  // Writes one ExtractSoundInfo record, replacing any record that conflicts on a unique or primary
  // key.
  private final EntityInsertionAdapter<ExtractSoundInfo> extractSoundInfoInserter;

  // Writes one sfxHistory row with replace-on-conflict semantics, mirroring the soundHistory
  // adapter.
  private final EntityInsertionAdapter<SfxHistory> sfxHistoryInserter;

  // Reusable compiled DELETE for ExtractSoundInfo by id pattern, used by deleteExtractSoundInfo;
  // each use must pair acquire with release.
  private final SharedSQLiteStatement extractSoundInfoDeleter;

  // Reusable compiled DELETE of soundHistory rows at or before a cut-off timestamp, used by
  // deleteSoundInfo.
  private final SharedSQLiteStatement soundHistoryDeleter;

  public SoundDaoImpl(RoomDatabase database) {
    this.database = database;
    // In each adapter, createQuery lists its columns in the same order as the bind positions;
    // changing one without the other would store values in the wrong columns.
    this.soundInfoInserter = new EntityInsertionAdapter<SoundInfo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SoundInfo` (`musicId`,`status`,`version`,`downloadedVersion`,`mainBtnNewMark`,`confirmBtnNewMark`,`audioAmpRate`,`useFadeIn`,`useFadeOut`,`hasPlayed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundInfo entity) {
        stmt.bindLong(1, entity.getMusicId());
        // The converter's result may be null, so it is checked and stored as SQL NULL rather than
        // handed to bindString, which does not accept null.
        final String _tmp = SoundTypeConverter.INSTANCE.serializeReadyStatus(entity.getStatus());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, entity.getVersion());
        stmt.bindLong(4, entity.getDownloadedVersion());
        // The main and confirm marks use the same serializer, so both columns share one text
        // format and are read back with the same parser.
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeMainNewStatus(entity.getMainBtnNewMark());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = SoundTypeConverter.INSTANCE.serializeMainNewStatus(entity.getConfirmBtnNewMark());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        // The amplification rate is stored as a floating-point value at position 7.
        stmt.bindDouble(7, entity.getAudioAmpRate());
        // Booleans are stored as 1 for true and 0 for false; every reader in this class treats any
        // nonzero value as true.
        final int _tmp_3 = entity.getUseFadeIn() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4 = entity.getUseFadeOut() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final int _tmp_5 = entity.getHasPlayed() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
      }
    };
    // Binds exactly like the SoundInfo adapter, position for position, but targets the SfxInfo
    // table.
    this.sfxInfoInserter = new EntityInsertionAdapter<SfxInfo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SfxInfo` (`musicId`,`status`,`version`,`downloadedVersion`,`mainBtnNewMark`,`confirmBtnNewMark`,`audioAmpRate`,`useFadeIn`,`useFadeOut`,`hasPlayed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxInfo entity) {
        stmt.bindLong(1, entity.getMusicId());
        final String _tmp = SoundTypeConverter.INSTANCE.serializeReadyStatus(entity.getStatus());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, entity.getVersion());
        stmt.bindLong(4, entity.getDownloadedVersion());
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeMainNewStatus(entity.getMainBtnNewMark());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = SoundTypeConverter.INSTANCE.serializeMainNewStatus(entity.getConfirmBtnNewMark());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        stmt.bindDouble(7, entity.getAudioAmpRate());
        final int _tmp_3 = entity.getUseFadeIn() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4 = entity.getUseFadeOut() ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        final int _tmp_5 = entity.getHasPlayed() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
      }
    };
    // History rows carry three numbers; getMId fills the id column at position 1, the timestamp
    // goes to 2 and the category to 3.
    this.soundHistoryInserter = new EntityInsertionAdapter<SoundHistory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `soundHistory` (`id`,`timeStamp`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundHistory entity) {
        stmt.bindLong(1, entity.getMId());
        stmt.bindLong(2, entity.getTimeStamp());
        stmt.bindLong(3, entity.getCategoryId());
      }
    };
    // Every ExtractSoundInfo field may be null, so each is tested first: bindString rejects null
    // and bindLong takes a primitive, so a missing value is stored as SQL NULL instead.
    this.extractSoundInfoInserter = new EntityInsertionAdapter<ExtractSoundInfo>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ExtractSoundInfo` (`id`,`createdTime`,`title`,`name`,`duration`,`filePath`,`thumbnail`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtractSoundInfo entity) {
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
        // createdTime is a boxed Long; the null test comes before bindLong so unboxing never meets
        // null.
        if (entity.getCreatedTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, entity.getCreatedTime());
        }
        if (entity.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, entity.getTitle());
        }
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        // duration is also a boxed Long and follows the same null-first rule as createdTime.
        if (entity.getDuration() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, entity.getDuration());
        }
        if (entity.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getFilePath());
        }
        if (entity.getThumbnail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getThumbnail());
        }
      }
    };
    // Same three-column layout as the soundHistory adapter, written to sfxHistory.
    this.sfxHistoryInserter = new EntityInsertionAdapter<SfxHistory>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sfxHistory` (`id`,`timeStamp`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxHistory entity) {
        stmt.bindLong(1, entity.getMId());
        stmt.bindLong(2, entity.getTimeStamp());
        stmt.bindLong(3, entity.getCategoryId());
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM soundinfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM soundinfo WHERE musicId LIKE ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SfxInfo";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SfxInfo WHERE musicId LIKE ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ExtractSoundInfo";
        return _query;
      }
    };
    // Kept in a field because deleteExtractSoundInfo reuses it; under LIKE, a '%' or '_' inside
    // the bound id acts as a wildcard rather than a literal character.
    this.extractSoundInfoDeleter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ExtractSoundInfo WHERE id LIKE ?";
        return _query;
      }
    };
    // The <= makes the cut-off inclusive: a row stamped exactly at the argument is removed too.
    this.soundHistoryDeleter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM soundHistory WHERE timeStamp <= ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM soundHistory";
        return _query;
      }
    };
  }

  // Reports no converter classes; the only converter used here is reached directly through
  // SoundTypeConverter.INSTANCE.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Returns every SfxInfo row in a Single; an empty table yields an empty list, not an error. The
  // query object is acquired once here with no arguments and reused by each run of the Callable.
  @Override
  public Single<List<SfxInfo>> getSfxInfos() {
    final String _sql = "SELECT `SfxInfo`.`musicId` AS `musicId`, `SfxInfo`.`status` AS `status`, `SfxInfo`.`version` AS `version`, `SfxInfo`.`downloadedVersion` AS `downloadedVersion`, `SfxInfo`.`mainBtnNewMark` AS `mainBtnNewMark`, `SfxInfo`.`confirmBtnNewMark` AS `confirmBtnNewMark`, `SfxInfo`.`audioAmpRate` AS `audioAmpRate`, `SfxInfo`.`useFadeIn` AS `useFadeIn`, `SfxInfo`.`useFadeOut` AS `useFadeOut`, `SfxInfo`.`hasPlayed` AS `hasPlayed` FROM SfxInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SfxInfo>>() {
      @Override
      public List<SfxInfo> call() throws Exception {
        // false skips copying the cursor and null passes no cancellation signal, so the query runs
        // to completion on whatever thread invokes call().
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // getCount pre-sizes the list so it does not grow while rows are added.
          final List<SfxInfo> _result = new ArrayList<SfxInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SfxInfo _item;
            final long _tmpMusicId;
            // Columns are read by position, 0 through 9, matching the alias order in the SELECT;
            // reordering that column list would shift every field.
            _tmpMusicId = _cursor.getLong(0);
            _item = new SfxInfo(_tmpMusicId);
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            // A NULL status column reaches parseReadyStatus as null; what that yields is decided
            // by the converter.
            _item.setStatus(SoundTypeConverter.INSTANCE.parseReadyStatus(_tmp));
            _item.setVersion(_cursor.getInt(2));
            _item.setDownloadedVersion(_cursor.getInt(3));
            final String _tmp_1;
            if (_cursor.isNull(4)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(4);
            }
            // Column 4 holds the main-button mark and column 5 the confirm-button mark, both
            // decoded by parseMainNewStatus.
            _item.setMainBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(5)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(5);
            }
            _item.setConfirmBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_2));
            _item.setAudioAmpRate(_cursor.getDouble(6));
            final boolean _tmpUseFadeIn;
            // Any nonzero stored value reads as true: 1 or 2 both give true, and only 0 gives
            // false.
            _tmpUseFadeIn = _cursor.getInt(7) != 0;
            _item.setUseFadeIn(_tmpUseFadeIn);
            final boolean _tmpUseFadeOut;
            _tmpUseFadeOut = _cursor.getInt(8) != 0;
            _item.setUseFadeOut(_tmpUseFadeOut);
            final boolean _tmpHasPlayed;
            _tmpHasPlayed = _cursor.getInt(9) != 0;
            _item.setHasPlayed(_tmpHasPlayed);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so a mapping exception does not leave the cursor open.
          _cursor.close();
        }
      }

      // The pooled query is returned only when this Callable is finalized, so it stays valid for
      // every run of call() until the Callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits at most the 50 newest soundHistory rows, ordered by timeStamp descending, as a Flowable;
  // soundHistory is the only table named for it. Rows beyond the fiftieth oldest are simply not
  // returned; they stay in the table until deleteSoundInfo removes them.
  @Override
  public Flowable<List<SoundHistory>> observeSoundHistory() {
    final String _sql = "SELECT `soundHistory`.`id` AS `id`, `soundHistory`.`timeStamp` AS `timeStamp`, `soundHistory`.`categoryId` AS `categoryId` FROM soundHistory ORDER BY timeStamp DESC LIMIT 50";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(database, false, new String[]{"soundHistory"}, new Callable<List<SoundHistory>>() {
      @Override
      public List<SoundHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<SoundHistory> _result = new ArrayList<SoundHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SoundHistory _item;
            final long _tmpMId;
            // id, timeStamp and categoryId are read by positions 0, 1 and 2, in the SELECT's alias
            // order, and passed straight to the SoundHistory constructor.
            _tmpMId = _cursor.getLong(0);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(1);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(2);
            _item = new SoundHistory(_tmpMId,_tmpTimeStamp,_tmpCategoryId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same as observeSoundHistory but over sfxHistory and limited to 3 rows: with rows stamped 10,
  // 20, 30 and 40, it yields 40, 30 and 20.
  @Override
  public Flowable<List<SfxHistory>> observeSfxHistory() {
    final String _sql = "SELECT `sfxHistory`.`id` AS `id`, `sfxHistory`.`timeStamp` AS `timeStamp`, `sfxHistory`.`categoryId` AS `categoryId` FROM sfxHistory ORDER BY timeStamp DESC LIMIT 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createFlowable(database, false, new String[]{"sfxHistory"}, new Callable<List<SfxHistory>>() {
      @Override
      public List<SfxHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<SfxHistory> _result = new ArrayList<SfxHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SfxHistory _item;
            final long _tmpMId;
            // Positions 0 to 2 follow the alias order id, timeStamp, categoryId in the SELECT
            // above.
            _tmpMId = _cursor.getLong(0);
            final long _tmpTimeStamp;
            _tmpTimeStamp = _cursor.getLong(1);
            final long _tmpCategoryId;
            _tmpCategoryId = _cursor.getLong(2);
            _item = new SfxHistory(_tmpMId,_tmpTimeStamp,_tmpCategoryId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query only once the Callable is finalized, keeping it usable for
      // repeated runs of call().
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one SoundInfo by id. LIKE compares the bound number and the stored musicId as text,
  // so 42 matches a row whose id is 42. If no row matches, call() throws EmptyResultException
  // instead of producing null.
  @Override
  public Single<SoundInfo> getSoundInfoById(long musicId) {
    final String _sql = "SELECT * FROM soundinfo WHERE musicId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once, before the Callable exists, so every run of the returned Single queries the same
    // id.
    _statement.bindLong(_argIndex, musicId);
    return RxRoomHelper.createSingle(new Callable<SoundInfo>() {
      @Override
      public SoundInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // This query is SELECT *, so columns are located by name rather than position; a column
          // missing from the table makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final int _cursorIndexOfMainBtnNewMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mainBtnNewMark");
          final int _cursorIndexOfConfirmBtnNewMark = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmBtnNewMark");
          final int _cursorIndexOfAudioAmpRate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioAmpRate");
          final int _cursorIndexOfUseFadeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "useFadeIn");
          final int _cursorIndexOfUseFadeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "useFadeOut");
          final int _cursorIndexOfHasPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPlayed");
          final SoundInfo _result;
          // Only the first row is mapped; any further matching rows are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpMusicId;
            _tmpMusicId = _cursor.getLong(_cursorIndexOfMusicId);
            _result = new SoundInfo(_tmpMusicId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _result.setStatus(SoundTypeConverter.INSTANCE.parseReadyStatus(_tmp));
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            _result.setDownloadedVersion(_tmpDownloadedVersion);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMainBtnNewMark)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMainBtnNewMark);
            }
            _result.setMainBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConfirmBtnNewMark)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConfirmBtnNewMark);
            }
            _result.setConfirmBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_2));
            final double _tmpAudioAmpRate;
            _tmpAudioAmpRate = _cursor.getDouble(_cursorIndexOfAudioAmpRate);
            _result.setAudioAmpRate(_tmpAudioAmpRate);
            final boolean _tmpUseFadeIn;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUseFadeIn);
            // Nonzero means true, the same decoding the list readers use.
            _tmpUseFadeIn = _tmp_3 != 0;
            _result.setUseFadeIn(_tmpUseFadeIn);
            final boolean _tmpUseFadeOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfUseFadeOut);
            _tmpUseFadeOut = _tmp_4 != 0;
            _result.setUseFadeOut(_tmpUseFadeOut);
            final boolean _tmpHasPlayed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasPlayed);
            _tmpHasPlayed = _tmp_5 != 0;
            _result.setHasPlayed(_tmpHasPlayed);
          } else {
            _result = null;
          }
          // The message carries the SQL text, not the bound id, so the failing id has to be known
          // by the caller.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Writes one sfxHistory row synchronously. If insert throws, setTransactionSuccessful is skipped
  // and endTransaction rolls the write back; otherwise endTransaction commits it.
  @Override
  public void insertSfxHistory(final SfxHistory sfxHistory) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      sfxHistoryInserter.insert(sfxHistory);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Same transaction pattern as insertSfxHistory, writing to soundHistory; a row with a
  // conflicting key is replaced.
  @Override
  public void insertSoundHistory(final SoundHistory soundHistory) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      soundHistoryInserter.insert(soundHistory);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Lists every ExtractSoundInfo, newest createdTime first. SQLite sorts NULL below every value,
  // so records without a createdTime come last in this descending order.
  @Override
  public Single<List<ExtractSoundInfo>> getExtractSoundInfos() {
    final String _sql = "SELECT `ExtractSoundInfo`.`id` AS `id`, `ExtractSoundInfo`.`createdTime` AS `createdTime`, `ExtractSoundInfo`.`title` AS `title`, `ExtractSoundInfo`.`name` AS `name`, `ExtractSoundInfo`.`duration` AS `duration`, `ExtractSoundInfo`.`filePath` AS `filePath`, `ExtractSoundInfo`.`thumbnail` AS `thumbnail` FROM ExtractSoundInfo ORDER BY createdTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<ExtractSoundInfo>>() {
      @Override
      public List<ExtractSoundInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<ExtractSoundInfo> _result = new ArrayList<ExtractSoundInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ExtractSoundInfo _item;
            // Built empty and filled through setters, since any column may be NULL and each field
            // is set one at a time.
            _item = new ExtractSoundInfo();
            final String _tmpId;
            if (_cursor.isNull(0)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(0);
            }
            _item.setId(_tmpId);
            // isNull is checked first so a NULL createdTime stays null in the boxed Long rather
            // than depending on what getLong returns for a NULL column.
            final Long _tmpCreatedTime;
            if (_cursor.isNull(1)) {
              _tmpCreatedTime = null;
            } else {
              _tmpCreatedTime = _cursor.getLong(1);
            }
            _item.setCreatedTime(_tmpCreatedTime);
            final String _tmpTitle;
            if (_cursor.isNull(2)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(2);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpName;
            if (_cursor.isNull(3)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(3);
            }
            _item.setName(_tmpName);
            final Long _tmpDuration;
            // duration gets the same NULL handling as createdTime.
            if (_cursor.isNull(4)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(4);
            }
            _item.setDuration(_tmpDuration);
            final String _tmpFilePath;
            if (_cursor.isNull(5)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(5);
            }
            _item.setFilePath(_tmpFilePath);
            final String _tmpThumbnail;
            if (_cursor.isNull(6)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(6);
            }
            _item.setThumbnail(_tmpThumbnail);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Saves one extracted-sound record in its own transaction, replacing any record that conflicts
  // on a unique or primary key.
  @Override
  public void insertExtractSoundInfo(final ExtractSoundInfo extractSoundInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      extractSoundInfoInserter.insert(extractSoundInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Removes soundHistory rows whose timeStamp is at or before the argument: with rows at 100, 200
  // and 300, passing 200 leaves only the row at 300.
  @Override
  public void deleteSoundInfo(final long timeStamp) {
    database.assertNotSuspendingTransaction();
    // The argument is bound before the transaction opens; the statement is released in finally,
    // after endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = soundHistoryDeleter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeStamp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      soundHistoryDeleter.release(_stmt);
    }
  }

  // Same positional mapping as getSfxInfos, over the soundinfo table and producing SoundInfo
  // objects; an empty table gives an empty list.
  @Override
  public Single<List<SoundInfo>> getSoundInfos() {
    final String _sql = "SELECT `soundinfo`.`musicId` AS `musicId`, `soundinfo`.`status` AS `status`, `soundinfo`.`version` AS `version`, `soundinfo`.`downloadedVersion` AS `downloadedVersion`, `soundinfo`.`mainBtnNewMark` AS `mainBtnNewMark`, `soundinfo`.`confirmBtnNewMark` AS `confirmBtnNewMark`, `soundinfo`.`audioAmpRate` AS `audioAmpRate`, `soundinfo`.`useFadeIn` AS `useFadeIn`, `soundinfo`.`useFadeOut` AS `useFadeOut`, `soundinfo`.`hasPlayed` AS `hasPlayed` FROM soundinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SoundInfo>>() {
      @Override
      public List<SoundInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<SoundInfo> _result = new ArrayList<SoundInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SoundInfo _item;
            final long _tmpMusicId;
            _tmpMusicId = _cursor.getLong(0);
            _item = new SoundInfo(_tmpMusicId);
            final String _tmp;
            if (_cursor.isNull(1)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(1);
            }
            _item.setStatus(SoundTypeConverter.INSTANCE.parseReadyStatus(_tmp));
            _item.setVersion(_cursor.getInt(2));
            _item.setDownloadedVersion(_cursor.getInt(3));
            final String _tmp_1;
            if (_cursor.isNull(4)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(4);
            }
            _item.setMainBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(5)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(5);
            }
            _item.setConfirmBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_2));
            _item.setAudioAmpRate(_cursor.getDouble(6));
            final boolean _tmpUseFadeIn;
            _tmpUseFadeIn = _cursor.getInt(7) != 0;
            _item.setUseFadeIn(_tmpUseFadeIn);
            final boolean _tmpUseFadeOut;
            _tmpUseFadeOut = _cursor.getInt(8) != 0;
            _item.setUseFadeOut(_tmpUseFadeOut);
            final boolean _tmpHasPlayed;
            _tmpHasPlayed = _cursor.getInt(9) != 0;
            _item.setHasPlayed(_tmpHasPlayed);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Deletes records whose id matches the argument under LIKE, which in SQLite by default ignores
  // ASCII case and treats '%' and '_' as wildcards. A null id is bound as NULL, and LIKE against
  // NULL is never true, so nothing is deleted.
  @Override
  public void deleteExtractSoundInfo(final String id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = extractSoundInfoDeleter.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Released after endTransaction so the compiled statement is handed back whether the delete
      // succeeded or threw.
      extractSoundInfoDeleter.release(_stmt);
    }
  }

  // Writes one SfxInfo row in its own transaction; a failed insert rolls back through
  // endTransaction without setTransactionSuccessful.
  @Override
  public void insertSfxInfo(final SfxInfo sfxInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      sfxInfoInserter.insert(sfxInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Writes one SoundInfo row in its own transaction, replacing any row that conflicts on its key.
  @Override
  public void insertSoundInfo(final SoundInfo soundInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      soundInfoInserter.insert(soundInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Returns the first ExtractSoundInfo whose id matches info under LIKE; no match, including a
  // null info bound as NULL, makes call() throw EmptyResultException.
  @Override
  public Single<ExtractSoundInfo> getExtractSoundInfo(String info) {
    final String _sql = "SELECT * FROM ExtractSoundInfo WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (info == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, info);
    }
    return RxRoomHelper.createSingle(new Callable<ExtractSoundInfo>() {
      @Override
      public ExtractSoundInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Found by name because the query uses SELECT *, so the table's physical column order
          // does not matter here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final ExtractSoundInfo _result;
          // Only the first matching row is mapped; with wildcard characters in info, several rows
          // may match and the rest are ignored.
          if (_cursor.moveToFirst()) {
            _result = new ExtractSoundInfo();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final Long _tmpCreatedTime;
            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
              _tmpCreatedTime = null;
            } else {
              _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            }
            _result.setCreatedTime(_tmpCreatedTime);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmpTitle);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _result.setName(_tmpName);
            final Long _tmpDuration;
            if (_cursor.isNull(_cursorIndexOfDuration)) {
              _tmpDuration = null;
            } else {
              _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            }
            _result.setDuration(_tmpDuration);
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _result.setFilePath(_tmpFilePath);
            final String _tmpThumbnail;
            if (_cursor.isNull(_cursorIndexOfThumbnail)) {
              _tmpThumbnail = null;
            } else {
              _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            }
            _result.setThumbnail(_tmpThumbnail);
          } else {
            _result = null;
          }
          // Signals an absent record by exception rather than by a null value.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same single-row lookup as getSoundInfoById, run against SfxInfo; the id is bound once and
  // compared as text by LIKE.
  @Override
  public Single<SfxInfo> getSfxInfoById(long musicId) {
    final String _sql = "SELECT * FROM SfxInfo WHERE musicId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, musicId);
    return RxRoomHelper.createSingle(new Callable<SfxInfo>() {
      @Override
      public SfxInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
          final int _cursorIndexOfMainBtnNewMark = CursorUtil.getColumnIndexOrThrow(_cursor, "mainBtnNewMark");
          final int _cursorIndexOfConfirmBtnNewMark = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmBtnNewMark");
          final int _cursorIndexOfAudioAmpRate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioAmpRate");
          final int _cursorIndexOfUseFadeIn = CursorUtil.getColumnIndexOrThrow(_cursor, "useFadeIn");
          final int _cursorIndexOfUseFadeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "useFadeOut");
          final int _cursorIndexOfHasPlayed = CursorUtil.getColumnIndexOrThrow(_cursor, "hasPlayed");
          final SfxInfo _result;
          // Only the first matching row is mapped into the result.
          if (_cursor.moveToFirst()) {
            final long _tmpMusicId;
            _tmpMusicId = _cursor.getLong(_cursorIndexOfMusicId);
            _result = new SfxInfo(_tmpMusicId);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStatus);
            }
            _result.setStatus(SoundTypeConverter.INSTANCE.parseReadyStatus(_tmp));
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            _result.setVersion(_tmpVersion);
            final int _tmpDownloadedVersion;
            _tmpDownloadedVersion = _cursor.getInt(_cursorIndexOfDownloadedVersion);
            _result.setDownloadedVersion(_tmpDownloadedVersion);
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMainBtnNewMark)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMainBtnNewMark);
            }
            _result.setMainBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_1));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfConfirmBtnNewMark)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfConfirmBtnNewMark);
            }
            _result.setConfirmBtnNewMark(SoundTypeConverter.INSTANCE.parseMainNewStatus(_tmp_2));
            final double _tmpAudioAmpRate;
            _tmpAudioAmpRate = _cursor.getDouble(_cursorIndexOfAudioAmpRate);
            _result.setAudioAmpRate(_tmpAudioAmpRate);
            final boolean _tmpUseFadeIn;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUseFadeIn);
            _tmpUseFadeIn = _tmp_3 != 0;
            _result.setUseFadeIn(_tmpUseFadeIn);
            final boolean _tmpUseFadeOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfUseFadeOut);
            _tmpUseFadeOut = _tmp_4 != 0;
            _result.setUseFadeOut(_tmpUseFadeOut);
            final boolean _tmpHasPlayed;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasPlayed);
            _tmpHasPlayed = _tmp_5 != 0;
            _result.setHasPlayed(_tmpHasPlayed);
          } else {
            _result = null;
          }
          // An id with no row becomes EmptyResultException, never a null value.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query once this Callable is finalized, so the bound id stays in place
      // for every run of call().
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
