/*
 * Maps six SQLite tables of sounds, sound effects and their category lists to model objects and
 * back through Room. The constructor builds one insertion adapter and one shared DELETE statement
 * per table. The insert, clear and delete methods run them inside one transaction each, so a
 * failure rolls the whole call back. Read methods bind a RoomSQLiteQuery up front and return a
 * Single or Flowable whose callable opens a cursor, copies rows into new objects and closes it.
 * Type, download, id and id-list fields pass through two converter singletons, whose serialize and
 * parse methods must agree for values to round-trip.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.FeatureSfxCategoryInfo;
import com.quavetia.stuckyi.data.api.model.FeatureSoundCategoryInfo;
import com.quavetia.stuckyi.data.api.model.SfxCategoryInfo;
import com.quavetia.stuckyi.data.api.model.SfxView;
import com.quavetia.stuckyi.data.api.model.SoundCategoryInfo;
import com.quavetia.stuckyi.data.api.model.SoundView;
import com.quavetia.stuckyi.data.local.typeConverter.SoundTypeConverter;
import com.quavetia.stuckyi.data.local.typeConverter.StickerTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import unnamed.EmptyResultException;
import io.reactivex.Flowable;
import io.reactivex.Single;
import unnamed.RxRoomHelper;
import unnamed.SqlPlaceholders;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Reads and writes both go through the database passed to the constructor, and nothing here caches
 * rows. Every read method's callable therefore queries the tables again each time it runs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SoundSfxDaoImpl implements SoundSfxDao {
  // Shared by the adapters, shared statements and query callables below. The write methods begin
  // and end transactions on it directly, and the adapters and statements were bound to it at
  // construction, so they stay paired with this one instance.
  private final RoomDatabase __db;

  // Upserts FeatureSfxCategoryInfo rows. Its bind method fills seven placeholders in the order its
  // INSERT lists the columns. Used by insertFeatureSfxCategories alone.
  private final EntityInsertionAdapter<FeatureSfxCategoryInfo> __insertionAdapterOfFeatureSfxCategoryInfo;

  // Upserts FeatureSoundCategoryInfo rows with nine placeholders, starting with featuredType
  // rather than id. Used by insertFeatureSoundCategories alone.
  private final EntityInsertionAdapter<FeatureSoundCategoryInfo> __insertionAdapterOfFeatureSoundCategoryInfo;

  // Upserts SfxCategoryInfo rows with the same seven-column layout as the FeatureSfxCategoryInfo
  // adapter, sfxIds before soundIds. Used by insertSfxCategories.
  private final EntityInsertionAdapter<SfxCategoryInfo> __insertionAdapterOfSfxCategoryInfo;

  // Upserts SoundCategoryInfo rows. It has seven columns like the sfx category adapter, but
  // soundIds comes before sfxIds, so positions 5 and 6 are swapped relative to it. Used by
  // insertSoundCategories.
  private final EntityInsertionAdapter<SoundCategoryInfo> __insertionAdapterOfSoundCategoryInfo;

  // Upserts SfxView rows with 19 placeholders; used by insertSfxs.
  private final EntityInsertionAdapter<SfxView> __insertionAdapterOfSfxView;

  // Empties SfxCategoryInfo; acquired and released by clearSfxCategories.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSfxCategories;

  // Empties FeatureSfxCategoryInfo; acquired and released by deleteFeatureSfxCategories.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeatureSfxCategories;

  // Empties SoundCategoryInfo; acquired and released by clearSoundCategories.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSoundCategories;

  // Upserts SoundView rows with 21 placeholders. That is two more than SfxView, because of the
  // columns at positions 18 and 19. Used by insertSounds.
  private final EntityInsertionAdapter<SoundView> __insertionAdapterOfSoundView;

  // Empties FeatureSoundCategoryInfo; acquired and released by deleteFeatureSoundCategories.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeatureSoundCategories;

  // Empties SoundView and is used by clearSounds. Deletes by id go through deleteSounds, which
  // compiles its own statement instead.
  private final SharedSQLiteStatement __preparedStmtOfClearSounds;

  // Empties SfxView and is used by clearSfxs. deleteSfxs compiles its own statement for deletes by
  // id.
  private final SharedSQLiteStatement __preparedStmtOfClearSfxs;

  // Builds every adapter and shared statement up front and binds each to __db. Each one supplies
  // its SQL through createQuery, which Room calls when it needs to compile that statement.
  public SoundSfxDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // FeatureSfxCategoryInfo writes. bind must fill positions 1 to 7 to match the column list in
    // createQuery; changing either side alone shifts values into the wrong columns.
    this.__insertionAdapterOfFeatureSfxCategoryInfo = new EntityInsertionAdapter<FeatureSfxCategoryInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE handles an insert that collides with an existing row on a unique or
        // primary key by deleting that row and writing the new one. Re-inserting a category
        // refreshes it instead of failing.
        return "INSERT OR REPLACE INTO `FeatureSfxCategoryInfo` (`id`,`title`,`titleSub`,`thumbnail`,`sfxIds`,`soundIds`,`order`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureSfxCategoryInfo value) {
        // Position 1 is id, bound with bindLong and no null check, unlike the columns after it.
        stmt.bindLong(1, value.getId());
        // Absent text goes through bindNull, since the platform statement rejects a null passed to
        // bindString. The same guard repeats for the other columns after id in this adapter.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getTitleSub() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitleSub());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnail());
        }
        // The converter turns the sfxIds list into one string, and a null string from it is stored
        // as SQL NULL. getFeatureSfxCategories reverses this with parseSoundCategoryItemGroups.
        final String _tmp = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSfxIds());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // soundIds uses the same converter and lands in position 6, right after sfxIds.
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSoundIds());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // order is a boxed number. Null becomes SQL NULL; otherwise its int value is widened to a
        // long for binding, and the read side gets it back with getInt.
        if (value.getOrder() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOrder().intValue());
        }
      }
    };
    // FeatureSoundCategoryInfo writes use nine columns. The first is the converted featuredType,
    // so id sits at position 2 here rather than 1.
    this.__insertionAdapterOfFeatureSoundCategoryInfo = new EntityInsertionAdapter<FeatureSoundCategoryInfo>(__db) {
      @Override
      public String createQuery() {
        // Column order here is featuredType, id, property, title, titleSub, thumbnail, soundIds,
        // sfxIds, order, and bind indexes 1 to 9 follow it exactly.
        return "INSERT OR REPLACE INTO `FeatureSoundCategoryInfo` (`featuredType`,`id`,`property`,`title`,`titleSub`,`thumbnail`,`soundIds`,`sfxIds`,`order`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureSoundCategoryInfo value) {
        // featuredType is stored as the string from serializeSoundCategoryType and read back
        // through parseSoundCategoryType in getFeatureSoundCategories.
        final String _tmp = SoundTypeConverter.INSTANCE.serializeSoundCategoryType(value.getFeaturedType());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // id goes to position 2. For example, a category with id 42 has its converted featuredType
        // bound at 1 and 42 bound at 2.
        stmt.bindLong(2, value.getId());
        if (value.getProperty() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProperty());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getTitleSub() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitleSub());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getThumbnail());
        }
        // soundIds precedes sfxIds in this table, at positions 7 and 8. This is the reverse of the
        // FeatureSfxCategoryInfo layout.
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSoundIds());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2 = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSfxIds());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        // order takes the last position, 9, with the same null handling as in the other category
        // tables.
        if (value.getOrder() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getOrder().intValue());
        }
      }
    };
    // SfxCategoryInfo writes use the same seven positions as FeatureSfxCategoryInfo: id, title,
    // titleSub, thumbnail, sfxIds, soundIds, order.
    this.__insertionAdapterOfSfxCategoryInfo = new EntityInsertionAdapter<SfxCategoryInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SfxCategoryInfo` (`id`,`title`,`titleSub`,`thumbnail`,`sfxIds`,`soundIds`,`order`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxCategoryInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getTitleSub() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitleSub());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnail());
        }
        // sfxIds at 5 and soundIds at 6 both go through serializeSoundCategoryItemGroups.
        // getSfxCategories reads them back at cursor indexes 4 and 5, because cursor indexes start
        // at 0 while bind positions start at 1.
        final String _tmp = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSfxIds());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSoundIds());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getOrder() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOrder().intValue());
        }
      }
    };
    // SoundCategoryInfo writes differ from SfxCategoryInfo only in putting soundIds at 5 and
    // sfxIds at 6.
    this.__insertionAdapterOfSoundCategoryInfo = new EntityInsertionAdapter<SoundCategoryInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SoundCategoryInfo` (`id`,`title`,`titleSub`,`thumbnail`,`soundIds`,`sfxIds`,`order`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundCategoryInfo value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getTitleSub() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitleSub());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnail());
        }
        // soundIds comes first here, and getSoundCategories reads it at cursor index 4 to match.
        final String _tmp = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSoundIds());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundCategoryItemGroups(value.getSfxIds());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getOrder() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getOrder().intValue());
        }
      }
    };
    // SoundView writes use 21 placeholders, bound in the createQuery column order from
    // downLoadType to soundType.
    this.__insertionAdapterOfSoundView = new EntityInsertionAdapter<SoundView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SoundView` (`downLoadType`,`id`,`lyric`,`name`,`newMarkEndDate`,`source`,`stickerCategoryId`,`stickerId`,`subName`,`thumbnail`,`totalDuration`,`type`,`version`,`eid`,`sourceType`,`internalSourceType`,`startDisplayDate`,`epidemicRecordingId`,`ttsText`,`durationText`,`soundType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SoundView value) {
        // downLoadType comes first and is encoded by StickerTypeConverter rather than
        // SoundTypeConverter. The read paths decode it with decodeDownloadType.
        final String _tmp = StickerTypeConverter.INSTANCE.encodeDownloadType(value.getDownLoadType());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // id is at position 2 and is bound without a null check.
        stmt.bindLong(2, value.getId());
        if (value.getLyric() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLyric());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // newMarkEndDate, stickerCategoryId, stickerId, totalDuration and startDisplayDate are
        // boxed longs. Null becomes SQL NULL; otherwise the value is unboxed into bindLong.
        if (value.getNewMarkEndDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getNewMarkEndDate());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        if (value.getStickerCategoryId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getStickerCategoryId());
        }
        if (value.getStickerId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStickerId());
        }
        if (value.getSubName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSubName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnail());
        }
        if (value.getTotalDuration() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getTotalDuration());
        }
        // type, at position 12, is written by serializeSoundViewType and read by
        // parseSoundViewType, so both must map the same values.
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundViewType(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        // version is a boxed integer, stored through intValue and read back with getInt.
        if (value.getVersion() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getVersion().intValue());
        }
        // eid, at 14, goes through its own serializer here and through the matching parser on the
        // read side.
        final String _tmp_2 = SoundTypeConverter.INSTANCE.serializeBaiduMusicId(value.getEid());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (value.getSourceType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSourceType());
        }
        // internalSourceType, at 16, is a converted value, while sourceType, at 15, is stored as
        // plain text.
        final String _tmp_3 = SoundTypeConverter.INSTANCE.serializeInternalSourceType(value.getInternalSourceType());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        if (value.getStartDisplayDate() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getStartDisplayDate());
        }
        // Positions 18 and 19 are in SoundView's column list but not in SfxView's. That is why
        // SfxView's durationText and soundType sit two positions earlier.
        if (value.getEpidemicRecordingId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEpidemicRecordingId());
        }
        if (value.getTtsText() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getTtsText());
        }
        if (value.getDurationText() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDurationText());
        }
        // soundType is last, at 21, and goes through serializeSoundType.
        final String _tmp_4 = SoundTypeConverter.INSTANCE.serializeSoundType(value.getSoundType());
        if (_tmp_4 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_4);
        }
      }
    };
    // SfxView writes follow the SoundView layout minus that table's positions 18 and 19, giving 19
    // placeholders.
    this.__insertionAdapterOfSfxView = new EntityInsertionAdapter<SfxView>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `SfxView` (`downLoadType`,`id`,`lyric`,`name`,`newMarkEndDate`,`source`,`stickerCategoryId`,`stickerId`,`subName`,`thumbnail`,`totalDuration`,`type`,`version`,`eid`,`sourceType`,`internalSourceType`,`startDisplayDate`,`durationText`,`soundType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SfxView value) {
        // Positions 1 to 17 match SoundView's exactly, so the converters and null guards are the
        // same as in that adapter.
        final String _tmp = StickerTypeConverter.INSTANCE.encodeDownloadType(value.getDownLoadType());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        stmt.bindLong(2, value.getId());
        if (value.getLyric() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLyric());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getNewMarkEndDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getNewMarkEndDate());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        if (value.getStickerCategoryId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getStickerCategoryId());
        }
        if (value.getStickerId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStickerId());
        }
        if (value.getSubName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSubName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getThumbnail());
        }
        if (value.getTotalDuration() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getTotalDuration());
        }
        final String _tmp_1 = SoundTypeConverter.INSTANCE.serializeSoundViewType(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        if (value.getVersion() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getVersion().intValue());
        }
        final String _tmp_2 = SoundTypeConverter.INSTANCE.serializeBaiduMusicId(value.getEid());
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_2);
        }
        if (value.getSourceType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSourceType());
        }
        final String _tmp_3 = SoundTypeConverter.INSTANCE.serializeInternalSourceType(value.getInternalSourceType());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        if (value.getStartDisplayDate() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getStartDisplayDate());
        }
        // durationText moves up to 18 here, versus 20 in SoundView, because two columns are
        // absent.
        if (value.getDurationText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDurationText());
        }
        // soundType is 19, the last placeholder.
        final String _tmp_4 = SoundTypeConverter.INSTANCE.serializeSoundType(value.getSoundType());
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
      }
    };
    // Each shared DELETE has no WHERE clause and no arguments, so one compiled statement can be
    // reused across calls. The clear and delete methods acquire it, run it in a transaction and
    // release it.
    this.__preparedStmtOfDeleteFeatureSfxCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeatureSfxCategoryInfo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFeatureSoundCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeatureSoundCategoryInfo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSfxCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SfxCategoryInfo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSoundCategories = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SoundCategoryInfo";
        return _query;
      }
    };
    // Statements for clearing SoundView and SfxView.
    this.__preparedStmtOfClearSounds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SoundView";
        return _query;
      }
    };
    this.__preparedStmtOfClearSfxs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SfxView";
        return _query;
      }
    };
  }

  // Returns an empty list because this class calls the converters through their INSTANCE
  // singletons rather than asking the database for converter objects.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Looks up one SoundView by id. The Single fails with EmptyResultException when no row matches;
  // if several rows match, only the first one the cursor returns is mapped.
  @Override
  public Single<SoundView> getSoundById(final long id) {
    // SELECT * leaves column positions to the table definition, which is why the callable below
    // resolves each index by name instead of using fixed numbers.
    final String _sql = "SELECT * FROM SoundView WHERE id LIKE ?";
    // The query is acquired with one argument slot and bound now, when getSoundById is called, not
    // when the Single runs. The callable reuses this same bound query each time it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long id fills placeholder 1, the only one in the SQL.
    _statement.bindLong(_argIndex, id);
    // The callable runs the query, maps at most one row and throws if none came back; the helper
    // wraps that callable in the returned Single.
    return RxRoomHelper.createSingle(new Callable<SoundView>() {
      @Override
      public SoundView call() throws Exception {
        // false and null mean the cursor is not copied into memory and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if a column name is missing from the result. A table
          // lacking any of these 21 columns therefore breaks this query rather than yielding
          // partly filled objects.
          final int _cursorIndexOfDownLoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downLoadType");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLyric = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNewMarkEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newMarkEndDate");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfStickerCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerCategoryId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfSubName = CursorUtil.getColumnIndexOrThrow(_cursor, "subName");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfInternalSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "internalSourceType");
          final int _cursorIndexOfStartDisplayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDisplayDate");
          final int _cursorIndexOfEpidemicRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "epidemicRecordingId");
          final int _cursorIndexOfTtsText = CursorUtil.getColumnIndexOrThrow(_cursor, "ttsText");
          final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "durationText");
          final int _cursorIndexOfSoundType = CursorUtil.getColumnIndexOrThrow(_cursor, "soundType");
          final SoundView _result;
          // moveToFirst is false for an empty result. In that case _result stays null and the
          // exception below is thrown.
          if(_cursor.moveToFirst()) {
            _result = new SoundView();
            final String _tmp;
            // A NULL downLoadType is handed to decodeDownloadType as a Java null.
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _result.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            // id is read with getLong without checking for NULL, matching the write side, which
            // binds it without a null check.
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            // Nullable numeric columns are checked with isNull first, so absent values come back
            // as null rather than as a number.
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _result.setNewMarkEndDate(null);
            } else {
              _result.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _result.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _result.setStickerCategoryId(null);
            } else {
              _result.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _result.setStickerId(null);
            } else {
              _result.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _result.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _result.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _result.setTotalDuration(null);
            } else {
              _result.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _result.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _result.setVersion(null);
            } else {
              // version is read as an int, matching the intValue used when binding.
              _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _result.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _result.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _result.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _result.setStartDisplayDate(null);
            } else {
              _result.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _result.setEpidemicRecordingId(_cursor.isNull(_cursorIndexOfEpidemicRecordingId) ? null : _cursor.getString(_cursorIndexOfEpidemicRecordingId));
            _result.setTtsText(_cursor.isNull(_cursorIndexOfTtsText) ? null : _cursor.getString(_cursorIndexOfTtsText));
            _result.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _result.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
          } else {
            _result = null;
          }
          // The message carries the SQL text, so the failure names which query found nothing.
          if (_result == null) {
            throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor on both the return path and the exception path.
          _cursor.close();
        }
      }

      // finalize returns the RoomSQLiteQuery to Room's shared pool once the callable is
      // garbage-collected. Releasing it earlier would let another query reuse the object and
      // overwrite its bound id while this Single could still run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Same lookup as getSoundById, but against SfxView, with the 19 SfxView columns and the same
  // empty-result exception.
  @Override
  public Single<SfxView> getSfxById(final long id) {
    // Columns are again found by name because of SELECT *.
    final String _sql = "SELECT * FROM SfxView WHERE id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoomHelper.createSingle(new Callable<SfxView>() {
      @Override
      public SfxView call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownLoadType = CursorUtil.getColumnIndexOrThrow(_cursor, "downLoadType");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLyric = CursorUtil.getColumnIndexOrThrow(_cursor, "lyric");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNewMarkEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "newMarkEndDate");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfStickerCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerCategoryId");
          final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
          final int _cursorIndexOfSubName = CursorUtil.getColumnIndexOrThrow(_cursor, "subName");
          final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
          final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfEid = CursorUtil.getColumnIndexOrThrow(_cursor, "eid");
          final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
          final int _cursorIndexOfInternalSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "internalSourceType");
          final int _cursorIndexOfStartDisplayDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDisplayDate");
          // durationText and soundType are looked up by name, so their position in SfxView does
          // not matter here.
          final int _cursorIndexOfDurationText = CursorUtil.getColumnIndexOrThrow(_cursor, "durationText");
          final int _cursorIndexOfSoundType = CursorUtil.getColumnIndexOrThrow(_cursor, "soundType");
          final SfxView _result;
          if(_cursor.moveToFirst()) {
            _result = new SfxView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _result.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _result.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _result.setNewMarkEndDate(null);
            } else {
              _result.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _result.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _result.setStickerCategoryId(null);
            } else {
              _result.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _result.setStickerId(null);
            } else {
              _result.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _result.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _result.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _result.setTotalDuration(null);
            } else {
              _result.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _result.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _result.setVersion(null);
            } else {
              _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _result.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _result.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _result.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _result.setStartDisplayDate(null);
            } else {
              _result.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _result.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _result.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
          } else {
            _result = null;
          }
          // No matching row ends in EmptyResultException, as in getSoundById.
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

  // Deletes every SfxCategoryInfo row. The shared statement is acquired before the transaction and
  // released after endTransaction, in finally, so it is returned for reuse even when the delete
  // throws.
  @Override
  public void clearSfxCategories() {
    // assertNotSuspendingTransaction checks that no suspending transaction is active on this call,
    // since this blocking method opens its own transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSfxCategories.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the DELETE; the count of removed rows it returns is not used.
      _stmt.executeUpdateDelete();
      // endTransaction in finally commits only if this line was reached. If executeUpdateDelete
      // throws, this is skipped and the delete is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release follows endTransaction, both in finally, so the shared statement goes back for
      // reuse whether or not the delete succeeded.
      __preparedStmtOfDeleteSfxCategories.release(_stmt);
    }
  }

  // Reads every SoundView row with no limit and no ORDER BY. getSoundList runs the same SQL but
  // builds its stream without the database or table name and returns Single rather than
  // Flowable.
  @Override
  public Flowable<List<SoundView>> observeSounds() {
    final String _sql = "SELECT `soundview`.`downLoadType` AS `downLoadType`, `soundview`.`id` AS `id`, `soundview`.`lyric` AS `lyric`, `soundview`.`name` AS `name`, `soundview`.`newMarkEndDate` AS `newMarkEndDate`, `soundview`.`source` AS `source`, `soundview`.`stickerCategoryId` AS `stickerCategoryId`, `soundview`.`stickerId` AS `stickerId`, `soundview`.`subName` AS `subName`, `soundview`.`thumbnail` AS `thumbnail`, `soundview`.`totalDuration` AS `totalDuration`, `soundview`.`type` AS `type`, `soundview`.`version` AS `version`, `soundview`.`eid` AS `eid`, `soundview`.`sourceType` AS `sourceType`, `soundview`.`internalSourceType` AS `internalSourceType`, `soundview`.`startDisplayDate` AS `startDisplayDate`, `soundview`.`epidemicRecordingId` AS `epidemicRecordingId`, `soundview`.`ttsText` AS `ttsText`, `soundview`.`durationText` AS `durationText`, `soundview`.`soundType` AS `soundType` FROM soundview";
    // Zero argument slots, since this SELECT has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The helper receives the database and the table name soundview along with the callable. Each
    // run of the callable performs a fresh query and builds a new list.
    return RxRoomHelper.createFlowable(__db, false, new String[]{"soundview"}, new Callable<List<SoundView>>() {
      @Override
      public List<SoundView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Fixed indexes 0 to 20 follow the order of the AS aliases in the SELECT. For example,
          // version is the thirteenth selected column, so its index is 12. Reordering the SELECT
          // without updating these numbers would read values into the wrong fields.
          final int _cursorIndexOfDownLoadType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfLyric = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfNewMarkEndDate = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfStickerCategoryId = 6;
          final int _cursorIndexOfStickerId = 7;
          final int _cursorIndexOfSubName = 8;
          final int _cursorIndexOfThumbnail = 9;
          final int _cursorIndexOfTotalDuration = 10;
          final int _cursorIndexOfType = 11;
          final int _cursorIndexOfVersion = 12;
          final int _cursorIndexOfEid = 13;
          final int _cursorIndexOfSourceType = 14;
          final int _cursorIndexOfInternalSourceType = 15;
          final int _cursorIndexOfStartDisplayDate = 16;
          final int _cursorIndexOfEpidemicRecordingId = 17;
          final int _cursorIndexOfTtsText = 18;
          final int _cursorIndexOfDurationText = 19;
          final int _cursorIndexOfSoundType = 20;
          // getCount presizes the list. An empty table gives an empty list, not an error.
          final List<SoundView> _result = new ArrayList<SoundView>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits rows from first to last in
          // whatever order SQLite returns them.
          while(_cursor.moveToNext()) {
            final SoundView _item;
            _item = new SoundView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _item.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _item.setNewMarkEndDate(null);
            } else {
              _item.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _item.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _item.setStickerCategoryId(null);
            } else {
              _item.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _item.setStickerId(null);
            } else {
              _item.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _item.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _item.setTotalDuration(null);
            } else {
              _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _item.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.setVersion(null);
            } else {
              _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _item.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _item.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _item.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _item.setStartDisplayDate(null);
            } else {
              _item.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _item.setEpidemicRecordingId(_cursor.isNull(_cursorIndexOfEpidemicRecordingId) ? null : _cursor.getString(_cursorIndexOfEpidemicRecordingId));
            _item.setTtsText(_cursor.isNull(_cursorIndexOfTtsText) ? null : _cursor.getString(_cursorIndexOfTtsText));
            _item.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _item.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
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

  // Deletes the SoundView rows whose id is in ids. The SQL is built on each call because its
  // placeholder count depends on the list size, so this method cannot use a shared statement.
  @Override
  public void deleteSounds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    _stringBuilder.append("DELETE FROM SoundView WHERE id IN (");
    final int _inputSize = ids.size();
    // appendPlaceholders has to produce as many placeholders as ids has elements, because the loop
    // below binds indexes 1 through ids.size(). For three ids, the bound indexes are 1, 2 and 3.
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement prepares this SQL fresh on each call instead of acquiring one of the shared
    // statements.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as SQL NULL. Since id IN (NULL) matches no row, null ids delete
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction; only the DELETE itself runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts every SfxView in sfxs in one transaction. If one row fails, endTransaction runs
  // without setTransactionSuccessful, and the rows written earlier in this call are rolled back.
  @Override
  public void insertSfxs(final List<SfxView> sfxs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes its INSERT OR REPLACE for each list element in turn.
      __insertionAdapterOfSfxView.insert(sfxs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the whole FeatureSoundCategoryInfo table; same acquire, transaction and release order
  // as clearSfxCategories.
  @Override
  public void deleteFeatureSoundCategories() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeatureSoundCategories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeatureSoundCategories.release(_stmt);
    }
  }

  // Returns a list that holds at most one SfxView because of LIMIT 1. An empty table yields an
  // empty list rather than the exception getSfxById throws.
  @Override
  public Single<List<SfxView>> getAllSfx() {
    // No ORDER BY accompanies the LIMIT, so SQLite decides which row is returned.
    final String _sql = "SELECT `SfxView`.`downLoadType` AS `downLoadType`, `SfxView`.`id` AS `id`, `SfxView`.`lyric` AS `lyric`, `SfxView`.`name` AS `name`, `SfxView`.`newMarkEndDate` AS `newMarkEndDate`, `SfxView`.`source` AS `source`, `SfxView`.`stickerCategoryId` AS `stickerCategoryId`, `SfxView`.`stickerId` AS `stickerId`, `SfxView`.`subName` AS `subName`, `SfxView`.`thumbnail` AS `thumbnail`, `SfxView`.`totalDuration` AS `totalDuration`, `SfxView`.`type` AS `type`, `SfxView`.`version` AS `version`, `SfxView`.`eid` AS `eid`, `SfxView`.`sourceType` AS `sourceType`, `SfxView`.`internalSourceType` AS `internalSourceType`, `SfxView`.`startDisplayDate` AS `startDisplayDate`, `SfxView`.`durationText` AS `durationText`, `SfxView`.`soundType` AS `soundType` FROM SfxView LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SfxView>>() {
      @Override
      public List<SfxView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes 0 to 18 follow the alias order in the SELECT; soundType, the last of 19
          // columns, is 18.
          final int _cursorIndexOfDownLoadType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfLyric = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfNewMarkEndDate = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfStickerCategoryId = 6;
          final int _cursorIndexOfStickerId = 7;
          final int _cursorIndexOfSubName = 8;
          final int _cursorIndexOfThumbnail = 9;
          final int _cursorIndexOfTotalDuration = 10;
          final int _cursorIndexOfType = 11;
          final int _cursorIndexOfVersion = 12;
          final int _cursorIndexOfEid = 13;
          final int _cursorIndexOfSourceType = 14;
          final int _cursorIndexOfInternalSourceType = 15;
          final int _cursorIndexOfStartDisplayDate = 16;
          final int _cursorIndexOfDurationText = 17;
          final int _cursorIndexOfSoundType = 18;
          // With LIMIT 1 the count is 0 or 1, so this list starts with room for at most one item.
          final List<SfxView> _result = new ArrayList<SfxView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxView _item;
            _item = new SfxView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _item.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _item.setNewMarkEndDate(null);
            } else {
              _item.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _item.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _item.setStickerCategoryId(null);
            } else {
              _item.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _item.setStickerId(null);
            } else {
              _item.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _item.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _item.setTotalDuration(null);
            } else {
              _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _item.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.setVersion(null);
            } else {
              _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _item.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _item.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _item.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _item.setStartDisplayDate(null);
            } else {
              _item.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _item.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _item.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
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

  // Upserts SoundView rows in one transaction, as insertSfxs does for SfxView. A failure part-way
  // rolls back the rows written earlier in the same call.
  @Override
  public void insertSounds(final List<SoundView> sounds) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoundView.insert(sounds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every SfxView row into a new list each time the callable runs, with no limit and no
  // ordering. getAllSfx runs the same SELECT with LIMIT 1.
  @Override
  public Single<List<SfxView>> getSfxList() {
    final String _sql = "SELECT `SfxView`.`downLoadType` AS `downLoadType`, `SfxView`.`id` AS `id`, `SfxView`.`lyric` AS `lyric`, `SfxView`.`name` AS `name`, `SfxView`.`newMarkEndDate` AS `newMarkEndDate`, `SfxView`.`source` AS `source`, `SfxView`.`stickerCategoryId` AS `stickerCategoryId`, `SfxView`.`stickerId` AS `stickerId`, `SfxView`.`subName` AS `subName`, `SfxView`.`thumbnail` AS `thumbnail`, `SfxView`.`totalDuration` AS `totalDuration`, `SfxView`.`type` AS `type`, `SfxView`.`version` AS `version`, `SfxView`.`eid` AS `eid`, `SfxView`.`sourceType` AS `sourceType`, `SfxView`.`internalSourceType` AS `internalSourceType`, `SfxView`.`startDisplayDate` AS `startDisplayDate`, `SfxView`.`durationText` AS `durationText`, `SfxView`.`soundType` AS `soundType` FROM SfxView";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SfxView>>() {
      @Override
      public List<SfxView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownLoadType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfLyric = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfNewMarkEndDate = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfStickerCategoryId = 6;
          final int _cursorIndexOfStickerId = 7;
          final int _cursorIndexOfSubName = 8;
          final int _cursorIndexOfThumbnail = 9;
          final int _cursorIndexOfTotalDuration = 10;
          final int _cursorIndexOfType = 11;
          final int _cursorIndexOfVersion = 12;
          final int _cursorIndexOfEid = 13;
          final int _cursorIndexOfSourceType = 14;
          final int _cursorIndexOfInternalSourceType = 15;
          final int _cursorIndexOfStartDisplayDate = 16;
          final int _cursorIndexOfDurationText = 17;
          final int _cursorIndexOfSoundType = 18;
          // The positions match getAllSfx, so the mapping below is the same field by field.
          final List<SfxView> _result = new ArrayList<SfxView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxView _item;
            _item = new SfxView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _item.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _item.setNewMarkEndDate(null);
            } else {
              _item.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _item.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _item.setStickerCategoryId(null);
            } else {
              _item.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _item.setStickerId(null);
            } else {
              _item.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _item.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _item.setTotalDuration(null);
            } else {
              _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _item.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.setVersion(null);
            } else {
              _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _item.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _item.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _item.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _item.setStartDisplayDate(null);
            } else {
              _item.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _item.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _item.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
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

  // Reads all FeatureSfxCategoryInfo rows. The two id-list columns are parsed back from the
  // strings insertFeatureSfxCategories stored.
  @Override
  public Single<List<FeatureSfxCategoryInfo>> getFeatureSfxCategories() {
    final String _sql = "SELECT `FeatureSfxCategoryInfo`.`id` AS `id`, `FeatureSfxCategoryInfo`.`title` AS `title`, `FeatureSfxCategoryInfo`.`titleSub` AS `titleSub`, `FeatureSfxCategoryInfo`.`thumbnail` AS `thumbnail`, `FeatureSfxCategoryInfo`.`sfxIds` AS `sfxIds`, `FeatureSfxCategoryInfo`.`soundIds` AS `soundIds`, `FeatureSfxCategoryInfo`.`order` AS `order` FROM FeatureSfxCategoryInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<FeatureSfxCategoryInfo>>() {
      @Override
      public List<FeatureSfxCategoryInfo> call() throws Exception {
        // The cursor is closed in finally whether mapping succeeds or a converter throws part-way
        // through the rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes follow the SELECT, from id at 0 through order at 6. sfxIds is at 4 and
          // soundIds at 5, one less than their bind positions 5 and 6 because cursor indexes start
          // at 0.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfTitle = 1;
          final int _cursorIndexOfTitleSub = 2;
          final int _cursorIndexOfThumbnail = 3;
          final int _cursorIndexOfSfxIds = 4;
          final int _cursorIndexOfSoundIds = 5;
          final int _cursorIndexOfOrder = 6;
          final List<FeatureSfxCategoryInfo> _result = new ArrayList<FeatureSfxCategoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeatureSfxCategoryInfo _item;
            _item = new FeatureSfxCategoryInfo();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setTitleSub(_cursor.isNull(_cursorIndexOfTitleSub) ? null : _cursor.getString(_cursorIndexOfTitleSub));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfSfxIds) ? null : _cursor.getString(_cursorIndexOfSfxIds);
            // parseSoundCategoryItemGroups receives null for a NULL column; otherwise it receives
            // the string serializeSoundCategoryItemGroups wrote.
            _item.setSfxIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfSoundIds) ? null : _cursor.getString(_cursorIndexOfSoundIds);
            _item.setSoundIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp_1));
            // order stays null when the column is NULL, which keeps "no order" distinct from order
            // 0.
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _item.setOrder(null);
            } else {
              _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            }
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

  // Reads all SfxCategoryInfo rows. The SQL spells the table in lower case, but SQLite matches
  // identifiers without regard to case, so this is the same table the insert and delete statements
  // use.
  @Override
  public Single<List<SfxCategoryInfo>> getSfxCategories() {
    final String _sql = "SELECT `sfxcategoryinfo`.`id` AS `id`, `sfxcategoryinfo`.`title` AS `title`, `sfxcategoryinfo`.`titleSub` AS `titleSub`, `sfxcategoryinfo`.`thumbnail` AS `thumbnail`, `sfxcategoryinfo`.`sfxIds` AS `sfxIds`, `sfxcategoryinfo`.`soundIds` AS `soundIds`, `sfxcategoryinfo`.`order` AS `order` FROM sfxcategoryinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SfxCategoryInfo>>() {
      @Override
      public List<SfxCategoryInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfTitle = 1;
          final int _cursorIndexOfTitleSub = 2;
          final int _cursorIndexOfThumbnail = 3;
          // sfxIds is at 4 and soundIds at 5 here, the opposite of getSoundCategories.
          final int _cursorIndexOfSfxIds = 4;
          final int _cursorIndexOfSoundIds = 5;
          final int _cursorIndexOfOrder = 6;
          final List<SfxCategoryInfo> _result = new ArrayList<SfxCategoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SfxCategoryInfo _item;
            _item = new SfxCategoryInfo();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setTitleSub(_cursor.isNull(_cursorIndexOfTitleSub) ? null : _cursor.getString(_cursorIndexOfTitleSub));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfSfxIds) ? null : _cursor.getString(_cursorIndexOfSfxIds);
            _item.setSfxIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfSoundIds) ? null : _cursor.getString(_cursorIndexOfSoundIds);
            _item.setSoundIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _item.setOrder(null);
            } else {
              _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            }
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

  // Upserts the given categories in a single transaction. Rows not in the list are left in place,
  // so replacing the whole set needs deleteFeatureSfxCategories first.
  @Override
  public void insertFeatureSfxCategories(final List<FeatureSfxCategoryInfo> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeatureSfxCategoryInfo.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns at most one SoundView in a list because of LIMIT 1, with no ORDER BY choosing which
  // row. An empty table gives an empty list.
  @Override
  public Single<List<SoundView>> getSounds() {
    final String _sql = "SELECT `soundview`.`downLoadType` AS `downLoadType`, `soundview`.`id` AS `id`, `soundview`.`lyric` AS `lyric`, `soundview`.`name` AS `name`, `soundview`.`newMarkEndDate` AS `newMarkEndDate`, `soundview`.`source` AS `source`, `soundview`.`stickerCategoryId` AS `stickerCategoryId`, `soundview`.`stickerId` AS `stickerId`, `soundview`.`subName` AS `subName`, `soundview`.`thumbnail` AS `thumbnail`, `soundview`.`totalDuration` AS `totalDuration`, `soundview`.`type` AS `type`, `soundview`.`version` AS `version`, `soundview`.`eid` AS `eid`, `soundview`.`sourceType` AS `sourceType`, `soundview`.`internalSourceType` AS `internalSourceType`, `soundview`.`startDisplayDate` AS `startDisplayDate`, `soundview`.`epidemicRecordingId` AS `epidemicRecordingId`, `soundview`.`ttsText` AS `ttsText`, `soundview`.`durationText` AS `durationText`, `soundview`.`soundType` AS `soundType` FROM soundview LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SoundView>>() {
      @Override
      public List<SoundView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // These are the same 0 to 20 positions as observeSounds and getSoundList, since the
          // SELECT list is the same apart from the LIMIT.
          final int _cursorIndexOfDownLoadType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfLyric = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfNewMarkEndDate = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfStickerCategoryId = 6;
          final int _cursorIndexOfStickerId = 7;
          final int _cursorIndexOfSubName = 8;
          final int _cursorIndexOfThumbnail = 9;
          final int _cursorIndexOfTotalDuration = 10;
          final int _cursorIndexOfType = 11;
          final int _cursorIndexOfVersion = 12;
          final int _cursorIndexOfEid = 13;
          final int _cursorIndexOfSourceType = 14;
          final int _cursorIndexOfInternalSourceType = 15;
          final int _cursorIndexOfStartDisplayDate = 16;
          final int _cursorIndexOfEpidemicRecordingId = 17;
          final int _cursorIndexOfTtsText = 18;
          final int _cursorIndexOfDurationText = 19;
          final int _cursorIndexOfSoundType = 20;
          final List<SoundView> _result = new ArrayList<SoundView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundView _item;
            _item = new SoundView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _item.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _item.setNewMarkEndDate(null);
            } else {
              _item.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _item.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _item.setStickerCategoryId(null);
            } else {
              _item.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _item.setStickerId(null);
            } else {
              _item.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _item.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _item.setTotalDuration(null);
            } else {
              _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _item.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.setVersion(null);
            } else {
              _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _item.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _item.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _item.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _item.setStartDisplayDate(null);
            } else {
              _item.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _item.setEpidemicRecordingId(_cursor.isNull(_cursorIndexOfEpidemicRecordingId) ? null : _cursor.getString(_cursorIndexOfEpidemicRecordingId));
            _item.setTtsText(_cursor.isNull(_cursorIndexOfTtsText) ? null : _cursor.getString(_cursorIndexOfTtsText));
            _item.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _item.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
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

  // Reads all SoundCategoryInfo rows, parsing soundIds from index 4 and sfxIds from index 5 to
  // match this table's column order.
  @Override
  public Single<List<SoundCategoryInfo>> getSoundCategories() {
    final String _sql = "SELECT `SoundCategoryInfo`.`id` AS `id`, `SoundCategoryInfo`.`title` AS `title`, `SoundCategoryInfo`.`titleSub` AS `titleSub`, `SoundCategoryInfo`.`thumbnail` AS `thumbnail`, `SoundCategoryInfo`.`soundIds` AS `soundIds`, `SoundCategoryInfo`.`sfxIds` AS `sfxIds`, `SoundCategoryInfo`.`order` AS `order` FROM SoundCategoryInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SoundCategoryInfo>>() {
      @Override
      public List<SoundCategoryInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfTitle = 1;
          final int _cursorIndexOfTitleSub = 2;
          final int _cursorIndexOfThumbnail = 3;
          final int _cursorIndexOfSoundIds = 4;
          final int _cursorIndexOfSfxIds = 5;
          final int _cursorIndexOfOrder = 6;
          final List<SoundCategoryInfo> _result = new ArrayList<SoundCategoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundCategoryInfo _item;
            _item = new SoundCategoryInfo();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setTitleSub(_cursor.isNull(_cursorIndexOfTitleSub) ? null : _cursor.getString(_cursorIndexOfTitleSub));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfSoundIds) ? null : _cursor.getString(_cursorIndexOfSoundIds);
            // Each id list goes through parseSoundCategoryItemGroups, the reverse of the
            // serializer the SoundCategoryInfo adapter used.
            _item.setSoundIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp));
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfSfxIds) ? null : _cursor.getString(_cursorIndexOfSfxIds);
            _item.setSfxIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _item.setOrder(null);
            } else {
              _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            }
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

  // Upserts SfxCategoryInfo rows in one transaction. Existing rows with other keys remain;
  // clearSfxCategories is what drops them.
  @Override
  public void insertSfxCategories(final List<SfxCategoryInfo> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSfxCategoryInfo.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as insertSfxCategories, but for SoundCategoryInfo, whose adapter binds soundIds before
  // sfxIds.
  @Override
  public void insertSoundCategories(final List<SoundCategoryInfo> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSoundCategoryInfo.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the whole SoundCategoryInfo table; same acquire, transaction and release order as
  // clearSfxCategories.
  @Override
  public void clearSoundCategories() {
    // The assert runs before the statement is acquired, so a call from inside a suspending
    // transaction fails without taking the shared statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSoundCategories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSoundCategories.release(_stmt);
    }
  }

  // Clears the whole FeatureSfxCategoryInfo table; same acquire, transaction and release order as
  // clearSfxCategories.
  @Override
  public void deleteFeatureSfxCategories() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeatureSfxCategories.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFeatureSfxCategories.release(_stmt);
    }
  }

  // Reads all FeatureSoundCategoryInfo rows. featuredType is parsed from cursor index 0 and id is
  // read at 1, mirroring the adapter that binds them at 1 and 2.
  @Override
  public Single<List<FeatureSoundCategoryInfo>> getFeatureSoundCategories() {
    final String _sql = "SELECT `featuresoundcategoryinfo`.`featuredType` AS `featuredType`, `featuresoundcategoryinfo`.`id` AS `id`, `featuresoundcategoryinfo`.`property` AS `property`, `featuresoundcategoryinfo`.`title` AS `title`, `featuresoundcategoryinfo`.`titleSub` AS `titleSub`, `featuresoundcategoryinfo`.`thumbnail` AS `thumbnail`, `featuresoundcategoryinfo`.`soundIds` AS `soundIds`, `featuresoundcategoryinfo`.`sfxIds` AS `sfxIds`, `featuresoundcategoryinfo`.`order` AS `order` FROM featuresoundcategoryinfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<FeatureSoundCategoryInfo>>() {
      @Override
      public List<FeatureSoundCategoryInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFeaturedType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfProperty = 2;
          final int _cursorIndexOfTitle = 3;
          final int _cursorIndexOfTitleSub = 4;
          final int _cursorIndexOfThumbnail = 5;
          final int _cursorIndexOfSoundIds = 6;
          final int _cursorIndexOfSfxIds = 7;
          final int _cursorIndexOfOrder = 8;
          final List<FeatureSoundCategoryInfo> _result = new ArrayList<FeatureSoundCategoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeatureSoundCategoryInfo _item;
            _item = new FeatureSoundCategoryInfo();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfFeaturedType) ? null : _cursor.getString(_cursorIndexOfFeaturedType);
            // parseSoundCategoryType reverses the serializeSoundCategoryType call from the insert
            // side.
            _item.setFeaturedType(SoundTypeConverter.INSTANCE.parseSoundCategoryType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            // property is plain text at cursor index 2; the adapter binds it at position 3.
            _item.setProperty(_cursor.isNull(_cursorIndexOfProperty) ? null : _cursor.getString(_cursorIndexOfProperty));
            _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
            _item.setTitleSub(_cursor.isNull(_cursorIndexOfTitleSub) ? null : _cursor.getString(_cursorIndexOfTitleSub));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfSoundIds) ? null : _cursor.getString(_cursorIndexOfSoundIds);
            _item.setSoundIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfSfxIds) ? null : _cursor.getString(_cursorIndexOfSfxIds);
            _item.setSfxIds(SoundTypeConverter.INSTANCE.parseSoundCategoryItemGroups(_tmp_2));
            if (_cursor.isNull(_cursorIndexOfOrder)) {
              _item.setOrder(null);
            } else {
              _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
            }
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

  // Same SQL and column positions as observeSounds, but the stream is built without the database
  // or table name and returned as Single.
  @Override
  public Single<List<SoundView>> getSoundList() {
    final String _sql = "SELECT `soundview`.`downLoadType` AS `downLoadType`, `soundview`.`id` AS `id`, `soundview`.`lyric` AS `lyric`, `soundview`.`name` AS `name`, `soundview`.`newMarkEndDate` AS `newMarkEndDate`, `soundview`.`source` AS `source`, `soundview`.`stickerCategoryId` AS `stickerCategoryId`, `soundview`.`stickerId` AS `stickerId`, `soundview`.`subName` AS `subName`, `soundview`.`thumbnail` AS `thumbnail`, `soundview`.`totalDuration` AS `totalDuration`, `soundview`.`type` AS `type`, `soundview`.`version` AS `version`, `soundview`.`eid` AS `eid`, `soundview`.`sourceType` AS `sourceType`, `soundview`.`internalSourceType` AS `internalSourceType`, `soundview`.`startDisplayDate` AS `startDisplayDate`, `soundview`.`epidemicRecordingId` AS `epidemicRecordingId`, `soundview`.`ttsText` AS `ttsText`, `soundview`.`durationText` AS `durationText`, `soundview`.`soundType` AS `soundType` FROM soundview";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoomHelper.createSingle(new Callable<List<SoundView>>() {
      @Override
      public List<SoundView> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDownLoadType = 0;
          final int _cursorIndexOfId = 1;
          final int _cursorIndexOfLyric = 2;
          final int _cursorIndexOfName = 3;
          final int _cursorIndexOfNewMarkEndDate = 4;
          final int _cursorIndexOfSource = 5;
          final int _cursorIndexOfStickerCategoryId = 6;
          final int _cursorIndexOfStickerId = 7;
          final int _cursorIndexOfSubName = 8;
          final int _cursorIndexOfThumbnail = 9;
          final int _cursorIndexOfTotalDuration = 10;
          final int _cursorIndexOfType = 11;
          final int _cursorIndexOfVersion = 12;
          final int _cursorIndexOfEid = 13;
          final int _cursorIndexOfSourceType = 14;
          final int _cursorIndexOfInternalSourceType = 15;
          final int _cursorIndexOfStartDisplayDate = 16;
          final int _cursorIndexOfEpidemicRecordingId = 17;
          final int _cursorIndexOfTtsText = 18;
          final int _cursorIndexOfDurationText = 19;
          final int _cursorIndexOfSoundType = 20;
          // An empty SoundView table yields an empty list here, not an error.
          final List<SoundView> _result = new ArrayList<SoundView>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SoundView _item;
            _item = new SoundView();
            final String _tmp;
            _tmp = _cursor.isNull(_cursorIndexOfDownLoadType) ? null : _cursor.getString(_cursorIndexOfDownLoadType);
            _item.setDownLoadType(StickerTypeConverter.INSTANCE.decodeDownloadType(_tmp));
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setLyric(_cursor.isNull(_cursorIndexOfLyric) ? null : _cursor.getString(_cursorIndexOfLyric));
            _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
            if (_cursor.isNull(_cursorIndexOfNewMarkEndDate)) {
              _item.setNewMarkEndDate(null);
            } else {
              _item.setNewMarkEndDate(_cursor.getLong(_cursorIndexOfNewMarkEndDate));
            }
            _item.setSource(_cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource));
            if (_cursor.isNull(_cursorIndexOfStickerCategoryId)) {
              _item.setStickerCategoryId(null);
            } else {
              _item.setStickerCategoryId(_cursor.getLong(_cursorIndexOfStickerCategoryId));
            }
            if (_cursor.isNull(_cursorIndexOfStickerId)) {
              _item.setStickerId(null);
            } else {
              _item.setStickerId(_cursor.getLong(_cursorIndexOfStickerId));
            }
            _item.setSubName(_cursor.isNull(_cursorIndexOfSubName) ? null : _cursor.getString(_cursorIndexOfSubName));
            _item.setThumbnail(_cursor.isNull(_cursorIndexOfThumbnail) ? null : _cursor.getString(_cursorIndexOfThumbnail));
            if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
              _item.setTotalDuration(null);
            } else {
              _item.setTotalDuration(_cursor.getLong(_cursorIndexOfTotalDuration));
            }
            final String _tmp_1;
            _tmp_1 = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
            _item.setType(SoundTypeConverter.INSTANCE.parseSoundViewType(_tmp_1));
            if (_cursor.isNull(_cursorIndexOfVersion)) {
              _item.setVersion(null);
            } else {
              _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            }
            final String _tmp_2;
            _tmp_2 = _cursor.isNull(_cursorIndexOfEid) ? null : _cursor.getString(_cursorIndexOfEid);
            _item.setEid(SoundTypeConverter.INSTANCE.parseBaiduMusicId(_tmp_2));
            _item.setSourceType(_cursor.isNull(_cursorIndexOfSourceType) ? null : _cursor.getString(_cursorIndexOfSourceType));
            final String _tmp_3;
            _tmp_3 = _cursor.isNull(_cursorIndexOfInternalSourceType) ? null : _cursor.getString(_cursorIndexOfInternalSourceType);
            _item.setInternalSourceType(SoundTypeConverter.INSTANCE.parseInternalSourceType(_tmp_3));
            if (_cursor.isNull(_cursorIndexOfStartDisplayDate)) {
              _item.setStartDisplayDate(null);
            } else {
              _item.setStartDisplayDate(_cursor.getLong(_cursorIndexOfStartDisplayDate));
            }
            _item.setEpidemicRecordingId(_cursor.isNull(_cursorIndexOfEpidemicRecordingId) ? null : _cursor.getString(_cursorIndexOfEpidemicRecordingId));
            _item.setTtsText(_cursor.isNull(_cursorIndexOfTtsText) ? null : _cursor.getString(_cursorIndexOfTtsText));
            _item.setDurationText(_cursor.isNull(_cursorIndexOfDurationText) ? null : _cursor.getString(_cursorIndexOfDurationText));
            final String _tmp_4;
            _tmp_4 = _cursor.isNull(_cursorIndexOfSoundType) ? null : _cursor.getString(_cursorIndexOfSoundType);
            _item.setSoundType(SoundTypeConverter.INSTANCE.parseSoundType(_tmp_4));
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

  // Deletes SfxView rows by id, built like deleteSounds: one placeholder per list element, nulls
  // bound as NULL, and the DELETE in its own transaction.
  @Override
  public void deleteSfxs(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = SqlPlaceholders.newStringBuilder();
    _stringBuilder.append("DELETE FROM SfxView WHERE id IN (");
    // For ids [5, 9], _inputSize is 2, and the loop binds 5 at index 1 and 9 at index 2.
    final int _inputSize = ids.size();
    SqlPlaceholders.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // Rows whose id is not in the list are untouched, and ids with no matching row are simply
      // ignored by the DELETE.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Upserts FeatureSoundCategoryInfo rows in one transaction through the nine-column adapter.
  @Override
  public void insertFeatureSoundCategories(final List<FeatureSoundCategoryInfo> categories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeatureSoundCategoryInfo.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Clears the whole SoundView table; same acquire, transaction and release order as
  // clearSfxCategories.
  @Override
  public void clearSounds() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSounds.acquire();
    __db.beginTransaction();
    try {
      // Removes every SoundView row. After this, getSoundById fails with EmptyResultException for
      // any id until insertSounds writes rows again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSounds.release(_stmt);
    }
  }

  // Clears the whole SfxView table the same way.
  @Override
  public void clearSfxs() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSfxs.acquire();
    __db.beginTransaction();
    try {
      // Removes every SfxView row. After this, getSfxById fails with EmptyResultException and
      // getSfxList returns an empty list until insertSfxs writes rows again.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSfxs.release(_stmt);
    }
  }
}
