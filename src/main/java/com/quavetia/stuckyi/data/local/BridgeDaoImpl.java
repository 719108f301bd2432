/*
 * Room data access for bridge content across four tables: bridgeHistory, BridgeCategory,
 * BridgeView and BridgeInfo. Writes go through insertion adapters or reusable delete statements.
 * Each write runs inside its own database transaction, opened, marked successful and ended in that
 * order. Reads acquire a pooled RoomSQLiteQuery and hand a Callable to RxRoomHelper, which wraps
 * it as a Flowable or Single. The callable opens a cursor, copies every row into model objects and
 * closes the cursor, while the query itself is released only when the callable is finalized.
 * replaceBridgeContents groups the category and view replacement into one transaction.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.bridge.BridgeCategory;
import com.quavetia.stuckyi.data.api.model.bridge.BridgeView;
import com.quavetia.stuckyi.data.local.model.BridgeHistory;
import com.quavetia.stuckyi.data.local.model.BridgeInfo;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;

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
 * Each instance is tied to the one RoomDatabase passed to the constructor, and every adapter and
 * statement below is built on that same database.
 */
public final class BridgeDaoImpl implements BridgeDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<BridgeHistory> bridgeHistoryAdapter;

  private final EntityInsertionAdapter<BridgeCategory> bridgeCategoryAdapter;

  private final EntityInsertionAdapter<BridgeView> bridgeViewAdapter;

  private final EntityInsertionAdapter<BridgeInfo> bridgeInfoAdapter;

  /**
   * Deletes history rows with a timeStamp at or below a bound cutoff; deleteBridgeHistory reuses
   * it on every call.
   */
  private final SharedSQLiteStatement deleteOldHistoryStatement;

  private final SharedSQLiteStatement deleteHistoryByIdStatement;

  private final SharedSQLiteStatement deleteAllHistoryStatement;

  private final SharedSQLiteStatement deleteAllCategoriesStatement;

  private final SharedSQLiteStatement deleteAllViewsStatement;

  public BridgeDaoImpl(RoomDatabase db) {
    this.database = db;
    // Binds id and timestamp to the two placeholders in column order. With INSERT OR REPLACE, a
    // row that conflicts on a unique key is overwritten instead of failing the insert.
    this.bridgeHistoryAdapter = new EntityInsertionAdapter<BridgeHistory>(db) {
      @Override
      public void bind(SupportSQLiteStatement statement, BridgeHistory entity) {
        statement.bindLong(1, entity.getMId());
        statement.bindLong(2, entity.getTimeStamp());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bridgeHistory` (`id`,`timeStamp`) VALUES (?,?)";
      }
    };
    this.bridgeCategoryAdapter = new EntityInsertionAdapter<BridgeCategory>(db) {
      @Override
      public void bind(SupportSQLiteStatement statement, BridgeCategory entity) {
        statement.bindLong(1, entity.getId());
        // The id list goes into one text column through ListConverter. A null result is written as
        // SQL NULL, and the category readers hand that NULL back to deserializeLongList.
        String bridgeIds = ListConverter.INSTANCE.serializeLongList(entity.getBridgeIds());
        if (bridgeIds == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, bridgeIds);
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        statement.bindLong(4, entity.getOrder());
        // SQLite has no boolean type, so both flags are stored as 1 or 0. Readers treat any
        // non-zero value as true, so isNew true is written as 1 and reads back as true.
        statement.bindLong(5, (long) (entity.isNew() ? 1 : 0));
        statement.bindLong(6, (long) (entity.getDefaultCategory() ? 1 : 0));
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BridgeCategory` (`id`,`bridgeIds`,`title`,`order`,`isNew`,`defaultCategory`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.bridgeViewAdapter = new EntityInsertionAdapter<BridgeView>(db) {
      @Override
      public void bind(SupportSQLiteStatement statement, BridgeView entity) {
        statement.bindLong(1, entity.getId());
        // Each nullable field is bound as NULL when absent, so the readers can restore null
        // instead of a zero or empty default.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getThumbnail() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getThumbnail());
        }
        if (entity.getThumbnailRatio() == null) {
          statement.bindNull(4);
        } else {
          // The Float ratio is widened to double for binding and read back with getFloat, so 1.5f
          // is stored as 1.5 and returns as 1.5f. videoDuration follows the same path, and update
          // and version use bindLong.
          statement.bindDouble(4, entity.getThumbnailRatio().floatValue());
        }
        if (entity.getUpdate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getUpdate());
        }
        if (entity.getVersion() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getVersion());
        }
        if (entity.getVideo() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getVideo());
        }
        if (entity.getVideoDuration() == null) {
          statement.bindNull(8);
        } else {
          statement.bindDouble(8, entity.getVideoDuration().floatValue());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BridgeView` (`id`,`name`,`thumbnail`,`thumbnailRatio`,`update`,`version`,`video`,`videoDuration`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.bridgeInfoAdapter = new EntityInsertionAdapter<BridgeInfo>(db) {
      @Override
      public void bind(SupportSQLiteStatement statement, BridgeInfo entity) {
        statement.bindLong(1, entity.getBridgeId());
        statement.bindLong(2, entity.getDownloadedVersion());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BridgeInfo` (`bridgeId`,`downloadedVersion`) VALUES (?,?)";
      }
    };
    // Delete statements are built once here and reused. Each delete method acquires its statement,
    // binds any argument, executes it and releases it.
    this.deleteAllHistoryStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bridgeHistory";
      }
    };
    this.deleteHistoryByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM bridgeHistory WHERE id LIKE ?";
      }
    };
    this.deleteOldHistoryStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // The cutoff is inclusive: with rows stamped 100, 200 and 300, binding 200 removes the
        // first two and keeps 300.
        return "DELETE FROM bridgeHistory WHERE timeStamp <= ?";
      }
    };
    this.deleteAllCategoriesStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BridgeCategory";
      }
    };
    this.deleteAllViewsStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BridgeView";
      }
    };
    new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BridgeInfo";
      }
    };
  }

  @Override
  public Flowable<List<BridgeInfo>> observeBridgeInfos() {
    // The column list is explicit and aliased in a fixed order, so the callable reads bridgeId and
    // downloadedVersion by position 0 and 1 instead of looking columns up by name.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `BridgeInfo`.`bridgeId` AS `bridgeId`, `BridgeInfo`.`downloadedVersion` AS `downloadedVersion` FROM BridgeInfo", 0);
    // RxRoomHelper is given the database, the BridgeInfo table name and the callable; the callable
    // does all the reading.
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"BridgeInfo"}, new Callable<List<BridgeInfo>>() {
      @Override
      public List<BridgeInfo> call() throws Exception {
        List<BridgeInfo> arrayList;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          // Presizing to the row count avoids regrowth. An empty table yields an empty list, never
          // null.
          arrayList = new ArrayList<BridgeInfo>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              long bridgeId = cursor.getLong(0);
              long downloadedVersion = cursor.getLong(1);
              arrayList.add(new BridgeInfo(bridgeId, downloadedVersion));
            } else {
              break;
            }
          }
        } finally {
          // Closing in finally frees the cursor even if a getter throws; the list is returned only
          // after the cursor is closed.
          cursor.close();
        }
        return arrayList;
      }

      // The query goes back to Room's pool only when this callable is garbage collected. call()
      // reuses the same query object each time it runs, so it cannot be released at the end of a
      // call.
      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Flowable<List<BridgeCategory>> observeBridgeCategories() {
    // Uses the same column order as the category insert, so positions 0 to 5 map to id, bridgeIds,
    // title, order, isNew and defaultCategory.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `BridgeCategory`.`id` AS `id`, `BridgeCategory`.`bridgeIds` AS `bridgeIds`, `BridgeCategory`.`title` AS `title`, `BridgeCategory`.`order` AS `order`, `BridgeCategory`.`isNew` AS `isNew`, `BridgeCategory`.`defaultCategory` AS `defaultCategory` FROM BridgeCategory", 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"BridgeCategory"}, new Callable<List<BridgeCategory>>() {
      @Override
      public List<BridgeCategory> call() throws Exception {
        List<BridgeCategory> arrayList;
        String bridgeIds;
        String title;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          arrayList = new ArrayList<BridgeCategory>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              BridgeCategory category = new BridgeCategory();
              category.setId(cursor.getInt(0));
              if (cursor.isNull(1)) {
                bridgeIds = null;
              } else {
                bridgeIds = cursor.getString(1);
              }
              // A NULL bridgeIds column reaches deserializeLongList as null, and ListConverter
              // decides what list that becomes.
              category.setBridgeIds(ListConverter.INSTANCE.deserializeLongList(bridgeIds));
              if (cursor.isNull(2)) {
                title = null;
              } else {
                title = cursor.getString(2);
              }
              category.setTitle(title);
              category.setOrder(cursor.getInt(3));
              // Non-zero means true, matching the 1 or 0 that bridgeCategoryAdapter writes.
              category.setNew(cursor.getInt(4) != 0);
              boolean defaultCategory = cursor.getInt(5) != 0;
              category.setDefaultCategory(defaultCategory);
              arrayList.add(category);
            } else {
              break;
            }
          }
        } finally {
          cursor.close();
        }
        return arrayList;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Single<List<BridgeCategory>> getBridgeCategories() {
    // The query and row mapping match observeBridgeCategories, but the result is wrapped as a
    // Single, so it yields one list rather than a stream.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `BridgeCategory`.`id` AS `id`, `BridgeCategory`.`bridgeIds` AS `bridgeIds`, `BridgeCategory`.`title` AS `title`, `BridgeCategory`.`order` AS `order`, `BridgeCategory`.`isNew` AS `isNew`, `BridgeCategory`.`defaultCategory` AS `defaultCategory` FROM BridgeCategory", 0);
    return RxRoomHelper.createSingle(new Callable<List<BridgeCategory>>() {
      @Override
      public List<BridgeCategory> call() throws Exception {
        List<BridgeCategory> arrayList;
        String bridgeIds;
        String title;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          arrayList = new ArrayList<BridgeCategory>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              BridgeCategory category = new BridgeCategory();
              category.setId(cursor.getInt(0));
              if (cursor.isNull(1)) {
                bridgeIds = null;
              } else {
                bridgeIds = cursor.getString(1);
              }
              category.setBridgeIds(ListConverter.INSTANCE.deserializeLongList(bridgeIds));
              if (cursor.isNull(2)) {
                title = null;
              } else {
                title = cursor.getString(2);
              }
              category.setTitle(title);
              category.setOrder(cursor.getInt(3));
              category.setNew(cursor.getInt(4) != 0);
              boolean defaultCategory = cursor.getInt(5) != 0;
              category.setDefaultCategory(defaultCategory);
              arrayList.add(category);
            } else {
              break;
            }
          }
        } finally {
          cursor.close();
        }
        return arrayList;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Single<BridgeInfo> getBridgeInfo(long bridgeId) {
    // SELECT * gives no guaranteed column order, so the callable looks up indexes by name. The id
    // is bound when getBridgeInfo is called, not when the Single runs.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BridgeInfo WHERE bridgeId LIKE ?", 1);
    query.bindLong(1, bridgeId);
    return RxRoomHelper.createSingle(new Callable<BridgeInfo>() {
      @Override
      public BridgeInfo call() throws Exception {
        BridgeInfo result = null;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          int bridgeIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bridgeId");
          int downloadedVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadedVersion");
          // Only the first matching row is mapped; any further rows are ignored.
          if (cursor.moveToFirst()) {
            result = new BridgeInfo(cursor.getLong(bridgeIdIndex), cursor.getLong(downloadedVersionIndex));
          }
          // A missing row is never returned as null. The callable throws EmptyResultException with
          // the SQL text in its message, which is what happens for an unknown bridgeId.
          if (result == null) {
            throw new EmptyResultException("Query returned empty result set: " + query.getSql());
          }
        } finally {
          cursor.close();
        }
        return result;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Flowable<List<BridgeHistory>> observeBridgeHistory() {
    // Rows are sorted by timeStamp, largest first, so rows stamped 100, 300 and 200 arrive as 300,
    // 200, 100.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `bridgeHistory`.`id` AS `id`, `bridgeHistory`.`timeStamp` AS `timeStamp` FROM bridgeHistory ORDER BY timeStamp DESC", 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"bridgeHistory"}, new Callable<List<BridgeHistory>>() {
      @Override
      public List<BridgeHistory> call() throws Exception {
        List<BridgeHistory> arrayList;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          arrayList = new ArrayList<BridgeHistory>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              long id = cursor.getLong(0);
              long timeStamp = cursor.getLong(1);
              arrayList.add(new BridgeHistory(id, timeStamp));
            } else {
              break;
            }
          }
        } finally {
          cursor.close();
        }
        return arrayList;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Single<BridgeView> getBridgeView(long id) {
    // Like getBridgeInfo, this uses SELECT *, so every column index below is resolved by name.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM BridgeView WHERE id LIKE ?", 1);
    query.bindLong(1, id);
    return RxRoomHelper.createSingle(new Callable<BridgeView>() {
      @Override
      public BridgeView call() throws Exception {
        String name;
        String thumbnail;
        Float thumbnailRatio;
        Long update;
        Long version;
        String video;
        Float videoDuration;
        BridgeView result = null;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          // getColumnIndexOrThrow fails at once if the table lacks a column the mapping needs,
          // rather than reading from a wrong index.
          int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
          int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
          int thumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnail");
          int thumbnailRatioIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbnailRatio");
          int updateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update");
          int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
          int videoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "video");
          int videoDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "videoDuration");
          if (cursor.moveToFirst()) {
            BridgeView view = new BridgeView();
            view.setId(cursor.getLong(idIndex));
            if (cursor.isNull(nameIndex)) {
              name = null;
            } else {
              name = cursor.getString(nameIndex);
            }
            view.setName(name);
            if (cursor.isNull(thumbnailIndex)) {
              thumbnail = null;
            } else {
              thumbnail = cursor.getString(thumbnailIndex);
            }
            view.setThumbnail(thumbnail);
            // Float and Long fields are boxed so that a NULL column maps to null instead of 0.
            if (cursor.isNull(thumbnailRatioIndex)) {
              thumbnailRatio = null;
            } else {
              thumbnailRatio = Float.valueOf(cursor.getFloat(thumbnailRatioIndex));
            }
            view.setThumbnailRatio(thumbnailRatio);
            if (cursor.isNull(updateIndex)) {
              update = null;
            } else {
              update = Long.valueOf(cursor.getLong(updateIndex));
            }
            view.setUpdate(update);
            if (cursor.isNull(versionIndex)) {
              version = null;
            } else {
              version = Long.valueOf(cursor.getLong(versionIndex));
            }
            view.setVersion(version);
            if (cursor.isNull(videoIndex)) {
              video = null;
            } else {
              video = cursor.getString(videoIndex);
            }
            view.setVideo(video);
            if (cursor.isNull(videoDurationIndex)) {
              videoDuration = null;
            } else {
              videoDuration = Float.valueOf(cursor.getFloat(videoDurationIndex));
            }
            view.setVideoDuration(videoDuration);
            result = view;
          }
          // An id with no row throws EmptyResultException instead of yielding null.
          if (result == null) {
            throw new EmptyResultException("Query returned empty result set: " + query.getSql());
          }
        } finally {
          cursor.close();
        }
        return result;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public Flowable<List<BridgeView>> observeBridgeViews() {
    // The explicit column order lets the loop read positions 0 to 7 in the same order
    // bridgeViewAdapter binds them.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `BridgeView`.`id` AS `id`, `BridgeView`.`name` AS `name`, `BridgeView`.`thumbnail` AS `thumbnail`, `BridgeView`.`thumbnailRatio` AS `thumbnailRatio`, `BridgeView`.`update` AS `update`, `BridgeView`.`version` AS `version`, `BridgeView`.`video` AS `video`, `BridgeView`.`videoDuration` AS `videoDuration` FROM BridgeView", 0);
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"BridgeView"}, new Callable<List<BridgeView>>() {
      @Override
      public List<BridgeView> call() throws Exception {
        List<BridgeView> arrayList;
        String name;
        String thumbnail;
        Float thumbnailRatio;
        Long update;
        Long version;
        String video;
        Float videoDuration;
        Cursor cursor = DBUtil.query(BridgeDaoImpl.this.database, query, false, null);
        try {
          arrayList = new ArrayList<BridgeView>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              BridgeView view = new BridgeView();
              view.setId(cursor.getLong(0));
              if (cursor.isNull(1)) {
                name = null;
              } else {
                name = cursor.getString(1);
              }
              view.setName(name);
              if (cursor.isNull(2)) {
                thumbnail = null;
              } else {
                thumbnail = cursor.getString(2);
              }
              view.setThumbnail(thumbnail);
              if (cursor.isNull(3)) {
                thumbnailRatio = null;
              } else {
                thumbnailRatio = Float.valueOf(cursor.getFloat(3));
              }
              view.setThumbnailRatio(thumbnailRatio);
              if (cursor.isNull(4)) {
                update = null;
              } else {
                update = Long.valueOf(cursor.getLong(4));
              }
              view.setUpdate(update);
              if (cursor.isNull(5)) {
                version = null;
              } else {
                version = Long.valueOf(cursor.getLong(5));
              }
              view.setVersion(version);
              if (cursor.isNull(6)) {
                video = null;
              } else {
                video = cursor.getString(6);
              }
              view.setVideo(video);
              if (cursor.isNull(7)) {
                videoDuration = null;
              } else {
                videoDuration = Float.valueOf(cursor.getFloat(7));
              }
              view.setVideoDuration(videoDuration);
              arrayList.add(view);
            } else {
              break;
            }
          }
        } finally {
          cursor.close();
        }
        return arrayList;
      }

      @Override
      protected void finalize() {
        query.release();
      }
    });
  }

  @Override
  public void clearBridgeCategories() {
    // Room's check on transaction state, run before anything is acquired so that no statement is
    // held if it throws.
    this.database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    SupportSQLiteStatement statement = this.deleteAllCategoriesStatement.acquire();
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      // Marking success before endTransaction commits the delete. If executeUpdateDelete throws,
      // this line is skipped and endTransaction rolls back.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      SharedSQLiteStatement sharedStatement = this.deleteAllCategoriesStatement;
      sharedStatement.release(statement);
    }
  }

  @Override
  public void clearBridgeViews() {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement statement = this.deleteAllViewsStatement.acquire();
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      SharedSQLiteStatement sharedStatement = this.deleteAllViewsStatement;
      sharedStatement.release(statement);
    }
  }

  @Override
  public void deleteBridgeHistory(long timeStamp) {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement statement = this.deleteOldHistoryStatement.acquire();
    // The cutoff is bound on each call, so a reused statement always carries the current value
    // rather than an earlier one.
    statement.bindLong(1, timeStamp);
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      SharedSQLiteStatement sharedStatement = this.deleteOldHistoryStatement;
      sharedStatement.release(statement);
    }
  }

  @Override
  public void deleteBridgeHistoryById(long id) {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement statement = this.deleteHistoryByIdStatement.acquire();
    // The given id is bound each call; rows whose id does not match are left in place.
    statement.bindLong(1, id);
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteHistoryByIdStatement.release(statement);
    }
  }

  @Override
  public void clearBridgeHistory() {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement statement = this.deleteAllHistoryStatement.acquire();
    this.database.beginTransaction();
    try {
      // Removes every history row in one statement; on an empty table it affects zero rows and
      // still commits.
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllHistoryStatement.release(statement);
    }
  }

  @Override
  public void insertBridgeCategories(List<BridgeCategory> categories) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // All categories go in one transaction, so a failure part-way through rolls back the whole
      // list. A row that conflicts on a key is replaced.
      this.bridgeCategoryAdapter.insert(categories);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertBridgeInfo(BridgeInfo info) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A single record is inserted; a record conflicting on a key replaces the stored one.
      this.bridgeInfoAdapter.insert(info);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertBridgeViews(List<BridgeView> views) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // As with categories, the whole list commits or none of it does.
      this.bridgeViewAdapter.insert(views);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void replaceBridgeContents(List<BridgeCategory> categories, List<BridgeView> views) {
    // If the default logic throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back, leaving both tables as they were before the call.
    this.database.beginTransaction();
    try {
      // Runs the interface's default replacement logic inside a single transaction
      DefaultImpls.replaceBridgeContents(this, categories, views);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Returns an empty list, since this DAO declares no type converter classes that must be supplied
   * from outside; ListConverter is used directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertBridgeHistory(BridgeHistory history) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Written with OR REPLACE, so an entry that conflicts on a unique key overwrites the stored
      // timestamp instead of adding a duplicate.
      this.bridgeHistoryAdapter.insert(history);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
