/*
 * Room data-access implementation that stores cover template views, categories, category indices
 * and per-template download info in four tables. The constructor prepares one INSERT OR REPLACE
 * adapter per table, so an incoming row that conflicts with an existing key replaces it, plus
 * three shared whole-table DELETE statements. Every write method runs synchronously inside its own
 * transaction. The three list loaders hand a query callable and a table name to
 * RxRoomHelper.createFlowable, and loadCoverTemplateInfo wraps its lookup in a Single that fails
 * when nothing matches. List and position fields are stored as strings through ListConverter and
 * TemplateConverter, so each bind and its matching read must use paired converters.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.api.model.CoverTemplateCategoryIndex;
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateCategory;
import com.quavetia.stuckyi.data.api.model.template.CoverTemplateView;
import com.quavetia.stuckyi.data.local.model.CoverTemplateInfo;
import com.quavetia.stuckyi.data.local.typeConverter.ListConverter;
import com.quavetia.stuckyi.data.local.typeConverter.TemplateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.EmptyResultException;
import io.reactivex.Flowable;
import io.reactivex.Single;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every statement here is built against the single database passed to the constructor. Insert
 * adapters and delete statements are created once and reused for the life of the DAO.
 */
public final class CoverTemplateDaoImpl implements CoverTemplateDao {
    /**
     * Database used for every query, transaction and prepared statement in this class.
     */
    private final RoomDatabase __db;
    /**
     * One insert adapter per entity table. Each adapter pairs a column list in createQuery with
     * positional binds in bind, and the two must stay in the same order.
     */
    private final EntityInsertionAdapter<CoverTemplateView> __insertionAdapterOfCoverTemplateView;
    private final EntityInsertionAdapter<CoverTemplateCategory> __insertionAdapterOfCoverTemplateCategory;
    private final EntityInsertionAdapter<CoverTemplateCategoryIndex> __insertionAdapterOfCoverTemplateCategoryIndex;
    private final EntityInsertionAdapter<CoverTemplateInfo> __insertionAdapterOfCoverTemplateInfo;
    /**
     * Pooled DELETE statements. Callers must acquire a statement before use and release it
     * afterwards, so concurrent callers do not share a bound statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteCategories;
    private final SharedSQLiteStatement __preparedStmtOfDeleteViews;
    private final SharedSQLiteStatement __preparedStmtOfDeleteIndexes;

    public CoverTemplateDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // Binds all 21 CoverTemplateView columns by position. Index 1 is id and index 21 is
        // newBadgeExpiryTimeMillis, exactly as listed in the INSERT column list. Adding a column
        // means updating the SQL, every bind index after it and the SELECT in loadTemplateViews.
        this.__insertionAdapterOfCoverTemplateView = new EntityInsertionAdapter<CoverTemplateView>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CoverTemplateView` (`id`,`duration`,`mediaCount`,`name`,`previewVideo`,`soundInfoList`,`soundList`,`internalSoundList`,`thumbnail`,`thumbnailRatio`,`update`,`version`,`nickname`,`likeCount`,`useCount`,`userSeq`,`userThumbnail`,`isNew`,`pickerBanner`,`hasSeenDetail`,`newBadgeExpiryTimeMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CoverTemplateView value) {
                // id is read as a primitive and bound with no null branch. Every other boxed field
                // below binds SQL NULL when it is null.
                stmt.bindLong(1, value.getId());
                // duration is a boxed floating value widened to double for binding.
                // loadTemplateViews reads it back with getFloat.
                if (value.getDuration() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindDouble(2, value.getDuration());
                }
                if (value.getMediaCount() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getMediaCount());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getPreviewVideo() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPreviewVideo());
                }
                // Sound lists are flattened to strings by ListConverter. A null string from the
                // converter is stored as SQL NULL, and the same converter's deserialize methods
                // rebuild the lists on read.
                final String _tmp = ListConverter.INSTANCE.serializeSoundInfoList(value.getSoundInfoList());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                final String _tmp_1 = ListConverter.INSTANCE.serializeLongList(value.getSoundList());
                if (_tmp_1 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, _tmp_1);
                }
                final String _tmp_2 = ListConverter.INSTANCE.serializeInternalSoundDataList(value.getInternalSoundList());
                if (_tmp_2 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_2);
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThumbnail());
                }
                if (value.getThumbnailRatio() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindDouble(10, value.getThumbnailRatio());
                }
                if (value.getUpdate() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getUpdate());
                }
                if (value.getVersion() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getVersion());
                }
                if (value.getNickname() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getNickname());
                }
                if (value.getLikeCount() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getLikeCount());
                }
                if (value.getUseCount() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getUseCount());
                }
                if (value.getUserSeq() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getUserSeq());
                }
                if (value.getUserThumbnail() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUserThumbnail());
                }
                // isNew is a nullable Boolean kept as three states: null is stored as NULL, true
                // as 1 and false as 0. loadTemplateViews turns NULL back into null and any nonzero
                // value into true.
                final Integer _tmp_3;
                if (value.isNew() == null) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = value.isNew() ? 1 : 0;
                }
                if (_tmp_3 == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, _tmp_3);
                }
                if (value.getPickerBanner() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPickerBanner());
                }
                // hasSeenDetail is a primitive boolean, so it is always stored as 1 or 0 and never
                // as NULL.
                stmt.bindLong(20, value.getHasSeenDetail() ? 1 : 0);
                // The expiry time is bound as a primitive long with no null branch.
                stmt.bindLong(21, value.getNewBadgeExpiryTimeMillis());
            }
        };
        // Binds the eight CoverTemplateCategory columns. Column order follows createQuery, so id
        // is bind index 2, not 1, between the two serialized id lists.
        this.__insertionAdapterOfCoverTemplateCategory = new EntityInsertionAdapter<CoverTemplateCategory>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CoverTemplateCategory` (`coverTemplateIds`,`id`,`templateIds`,`thumbnail`,`title`,`order`,`isNew`,`defaultCategory`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CoverTemplateCategory value) {
                // Both id lists go through ListConverter.serializeLongList. A null result becomes
                // SQL NULL.
                final String _tmp = ListConverter.INSTANCE.serializeLongList(value.getCoverTemplateIds());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                stmt.bindLong(2, value.getId());
                final String _tmp_1 = ListConverter.INSTANCE.serializeLongList(value.getTemplateIds());
                if (_tmp_1 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp_1);
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbnail());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTitle());
                }
                // order and both flags are primitives with no null handling. The two booleans are
                // stored as 1 or 0, for example isNew true and defaultCategory false bind 1 and 0.
                stmt.bindLong(6, value.getOrder());
                final int _tmp_2 = value.isNew() ? 1 : 0;
                stmt.bindLong(7, _tmp_2);
                final int _tmp_3 = value.getDefaultCategory() ? 1 : 0;
                stmt.bindLong(8, _tmp_3);
            }
        };
        // Binds the three CoverTemplateCategoryIndex columns: a serialized position, a serialized
        // int list of ids, and a string id.
        this.__insertionAdapterOfCoverTemplateCategoryIndex = new EntityInsertionAdapter<CoverTemplateCategoryIndex>(__db) {
            @Override
            public String createQuery() {
                // position is stored as the string produced by
                // TemplateConverter.categoryIndexPositionToJson and read back through
                // categoryIndexPositionFromJson. Both directions must stay in step.
                return "INSERT OR REPLACE INTO `CoverTemplateCategoryIndex` (`position`,`ids`,`id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt,
                          final CoverTemplateCategoryIndex value) {
                // The position converter is called only for a non-null position, so a null
                // position is stored as NULL. On read, the raw column string, which may be null,
                // is passed straight to categoryIndexPositionFromJson.
                final String _tmp = value.getPosition() == null ? null : TemplateConverter.INSTANCE.categoryIndexPositionToJson(value.getPosition());
                if (_tmp == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, _tmp);
                }
                // ids are serialized with the int-list converter. loadCategoryIndices must read
                // them back with deserializeIntList, not the long-list variant used by the other
                // tables.
                final String _tmp_1 = ListConverter.INSTANCE.serializeIntList(value.getIds());
                if (_tmp_1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp_1);
                }
                // The id here is a nullable String, unlike the numeric ids of the other three
                // tables.
                if (value.getId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getId());
                }
            }
        };
        // CoverTemplateInfo has four primitive long columns, all bound with no null branch.
        // Inserting an info whose coverTemplateId already has a row replaces that row.
        this.__insertionAdapterOfCoverTemplateInfo = new EntityInsertionAdapter<CoverTemplateInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CoverTemplateInfo` (`coverTemplateId`,`downloadedVersion`,`downloadedContentsVersion`,`checkContentsVersion`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final CoverTemplateInfo value) {
                stmt.bindLong(1, value.getCoverTemplateId());
                stmt.bindLong(2, value.getDownloadedVersion());
                stmt.bindLong(3, value.getDownloadedContentsVersion());
                stmt.bindLong(4, value.getCheckContentsVersion());
            }
        };
        // These DELETE statements have no WHERE clause, so each one empties its whole table.
        this.__preparedStmtOfDeleteCategories = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CoverTemplateCategory";
            }
        };
        this.__preparedStmtOfDeleteViews = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CoverTemplateView";
            }
        };
        this.__preparedStmtOfDeleteIndexes = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM CoverTemplateCategoryIndex";
            }
        };
    }

    /**
     * Runs the insert inside a transaction. If any row fails, setTransactionSuccessful is skipped
     * and endTransaction in finally rolls back the whole list, so no partial batch is kept. An
     * empty list still opens and commits an empty transaction. The assert makes a call from inside
     * a suspending Room transaction fail fast rather than block.
     */
    @Override
    public void insertTemplateViews(final List<CoverTemplateView> views) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCoverTemplateView.insert(views);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same transaction pattern as insertTemplateViews. A category whose key matches an existing
     * row replaces it rather than failing.
     */
    @Override
    public void insertTemplateCategories(final List<CoverTemplateCategory> categories) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCoverTemplateCategory.insert(categories);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Accepts a wildcard list so lists of CoverTemplateCategoryIndex subtypes can be inserted. The
     * batch commits or rolls back as a whole.
     */
    @Override
    public void insertCategoryIndices(
            final List<? extends CoverTemplateCategoryIndex> categoryIndices) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCoverTemplateCategoryIndex.insert(categoryIndices);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Inserts or replaces a single info row inside its own transaction.
     */
    @Override
    public void insertCoverTemplateInfo(final CoverTemplateInfo coverTemplateInfo) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfCoverTemplateInfo.insert(coverTemplateInfo);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * The statement is acquired before the transaction begins and released in finally after
     * endTransaction, so it returns to the pool even when the delete throws. If the delete fails,
     * the table is left unchanged.
     */
    @Override
    public void deleteAllTemplateViews() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteViews.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteViews.release(_stmt);
        }
    }

    /**
     * Empties CoverTemplateCategory with the same acquire, transaction and release order as
     * deleteAllTemplateViews.
     */
    @Override
    public void deleteAllTemplateCategories() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteCategories.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteCategories.release(_stmt);
        }
    }

    /**
     * Empties CoverTemplateCategoryIndex with the same acquire, transaction and release order as
     * deleteAllTemplateViews.
     */
    @Override
    public void deleteAllCategoryIndices() {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteIndexes.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteIndexes.release(_stmt);
        }
    }

    /**
     * The query has no arguments and is acquired once, when this method is called. Each run of the
     * callable reuses that statement, so it is released only in finalize and not after each query.
     * The table name passed to createFlowable ties the stream to CoverTemplateView.
     */
    @Override
    public Flowable<List<CoverTemplateView>> loadTemplateViews() {
        final String _sql = "SELECT `CoverTemplateView`.`id` AS `id`, `CoverTemplateView`.`duration` AS `duration`, `CoverTemplateView`.`mediaCount` AS `mediaCount`, `CoverTemplateView`.`name` AS `name`, `CoverTemplateView`.`previewVideo` AS `previewVideo`, `CoverTemplateView`.`soundInfoList` AS `soundInfoList`, `CoverTemplateView`.`soundList` AS `soundList`, `CoverTemplateView`.`internalSoundList` AS `internalSoundList`, `CoverTemplateView`.`thumbnail` AS `thumbnail`, `CoverTemplateView`.`thumbnailRatio` AS `thumbnailRatio`, `CoverTemplateView`.`update` AS `update`, `CoverTemplateView`.`version` AS `version`, `CoverTemplateView`.`nickname` AS `nickname`, `CoverTemplateView`.`likeCount` AS `likeCount`, `CoverTemplateView`.`useCount` AS `useCount`, `CoverTemplateView`.`userSeq` AS `userSeq`, `CoverTemplateView`.`userThumbnail` AS `userThumbnail`, `CoverTemplateView`.`isNew` AS `isNew`, `CoverTemplateView`.`pickerBanner` AS `pickerBanner`, `CoverTemplateView`.`hasSeenDetail` AS `hasSeenDetail`, `CoverTemplateView`.`newBadgeExpiryTimeMillis` AS `newBadgeExpiryTimeMillis` FROM CoverTemplateView";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoomHelper.createFlowable(__db, false, new String[]{"CoverTemplateView"}, new Callable<List<CoverTemplateView>>() {
            @Override
            public List<CoverTemplateView> call() throws Exception {
                // Columns are read by fixed index 0 to 20, which works only because the SELECT
                // lists them in the same order as the insert adapter's binds.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The cursor's row count presizes the list. An empty table gives an empty
                    // list, not null.
                    final List<CoverTemplateView> _result = new ArrayList<CoverTemplateView>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CoverTemplateView _item;
                        _item = new CoverTemplateView();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(0);
                        _item.setId(_tmpId);
                        final Float _tmpDuration;
                        if (_cursor.isNull(1)) {
                            _tmpDuration = null;
                        } else {
                            // duration is read as a Float, mirroring the bindDouble write. NULL
                            // stays null instead of becoming 0.
                            _tmpDuration = _cursor.getFloat(1);
                        }
                        _item.setDuration(_tmpDuration);
                        final Integer _tmpMediaCount;
                        if (_cursor.isNull(2)) {
                            _tmpMediaCount = null;
                        } else {
                            _tmpMediaCount = _cursor.getInt(2);
                        }
                        _item.setMediaCount(_tmpMediaCount);
                        final String _tmpName;
                        if (_cursor.isNull(3)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(3);
                        }
                        _item.setName(_tmpName);
                        final String _tmpPreviewVideo;
                        if (_cursor.isNull(4)) {
                            _tmpPreviewVideo = null;
                        } else {
                            _tmpPreviewVideo = _cursor.getString(4);
                        }
                        _item.setPreviewVideo(_tmpPreviewVideo);
                        final String _tmp;
                        if (_cursor.isNull(5)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(5);
                        }
                        // The raw string, possibly null, goes straight to the ListConverter
                        // deserializer. That deserializer decides what a NULL column turns into.
                        _item.setSoundInfoList(ListConverter.INSTANCE.deserializeSoundInfoList(_tmp));
                        final String _tmp_1;
                        if (_cursor.isNull(6)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(6);
                        }
                        _item.setSoundList(ListConverter.INSTANCE.deserializeLongList(_tmp_1));
                        final String _tmp_2;
                        if (_cursor.isNull(7)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(7);
                        }
                        _item.setInternalSoundList(ListConverter.INSTANCE.deserializeInternalSoundDataList(_tmp_2));
                        final String _tmpThumbnail;
                        if (_cursor.isNull(8)) {
                            _tmpThumbnail = null;
                        } else {
                            _tmpThumbnail = _cursor.getString(8);
                        }
                        _item.setThumbnail(_tmpThumbnail);
                        final Float _tmpThumbnailRatio;
                        if (_cursor.isNull(9)) {
                            _tmpThumbnailRatio = null;
                        } else {
                            _tmpThumbnailRatio = _cursor.getFloat(9);
                        }
                        _item.setThumbnailRatio(_tmpThumbnailRatio);
                        final Long _tmpUpdate;
                        if (_cursor.isNull(10)) {
                            _tmpUpdate = null;
                        } else {
                            _tmpUpdate = _cursor.getLong(10);
                        }
                        _item.setUpdate(_tmpUpdate);
                        final Long _tmpVersion;
                        if (_cursor.isNull(11)) {
                            _tmpVersion = null;
                        } else {
                            _tmpVersion = _cursor.getLong(11);
                        }
                        _item.setVersion(_tmpVersion);
                        final String _tmpNickname;
                        if (_cursor.isNull(12)) {
                            _tmpNickname = null;
                        } else {
                            _tmpNickname = _cursor.getString(12);
                        }
                        _item.setNickname(_tmpNickname);
                        final Integer _tmpLikeCount;
                        if (_cursor.isNull(13)) {
                            _tmpLikeCount = null;
                        } else {
                            _tmpLikeCount = _cursor.getInt(13);
                        }
                        _item.setLikeCount(_tmpLikeCount);
                        final Integer _tmpUseCount;
                        if (_cursor.isNull(14)) {
                            _tmpUseCount = null;
                        } else {
                            _tmpUseCount = _cursor.getInt(14);
                        }
                        _item.setUseCount(_tmpUseCount);
                        final Integer _tmpUserSeq;
                        if (_cursor.isNull(15)) {
                            _tmpUserSeq = null;
                        } else {
                            _tmpUserSeq = _cursor.getInt(15);
                        }
                        _item.setUserSeq(_tmpUserSeq);
                        final String _tmpUserThumbnail;
                        if (_cursor.isNull(16)) {
                            _tmpUserThumbnail = null;
                        } else {
                            _tmpUserThumbnail = _cursor.getString(16);
                        }
                        _item.setUserThumbnail(_tmpUserThumbnail);
                        final Boolean _tmpIsNew;
                        final Integer _tmp_3;
                        if (_cursor.isNull(17)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(17);
                        }
                        if (_tmp_3 == null) {
                            _tmpIsNew = null;
                        } else {
                            // Any nonzero stored value reads as true, for example 1 becomes true,
                            // 0 becomes false and NULL becomes null.
                            _tmpIsNew = _tmp_3 != 0;
                        }
                        _item.setNew(_tmpIsNew);
                        final String _tmpPickerBanner;
                        if (_cursor.isNull(18)) {
                            _tmpPickerBanner = null;
                        } else {
                            _tmpPickerBanner = _cursor.getString(18);
                        }
                        _item.setPickerBanner(_tmpPickerBanner);
                        final boolean _tmpHasSeenDetail;
                        final int _tmp_4;
                        // hasSeenDetail is read with no null check, matching the primitive bind
                        // that always stores 1 or 0.
                        _tmp_4 = _cursor.getInt(19);
                        _tmpHasSeenDetail = _tmp_4 != 0;
                        _item.setHasSeenDetail(_tmpHasSeenDetail);
                        final long _tmpNewBadgeExpiryTimeMillis;
                        // The expiry is read as a primitive long with no null check, matching how
                        // it was bound.
                        _tmpNewBadgeExpiryTimeMillis = _cursor.getLong(20);
                        _item.setNewBadgeExpiryTimeMillis(_tmpNewBadgeExpiryTimeMillis);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed even when a getter or converter throws, so a failed
                    // read does not leak it.
                    _cursor.close();
                }
            }

            // Releases the pooled query only when the callable itself is garbage collected,
            // because the Flowable may call call() many times on the same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flowable<List<CoverTemplateCategory>> loadTemplateCategories() {
        // Same pattern as loadTemplateViews: eight columns read by index in the order the category
        // insert adapter binds them.
        final String _sql = "SELECT `CoverTemplateCategory`.`coverTemplateIds` AS `coverTemplateIds`, `CoverTemplateCategory`.`id` AS `id`, `CoverTemplateCategory`.`templateIds` AS `templateIds`, `CoverTemplateCategory`.`thumbnail` AS `thumbnail`, `CoverTemplateCategory`.`title` AS `title`, `CoverTemplateCategory`.`order` AS `order`, `CoverTemplateCategory`.`isNew` AS `isNew`, `CoverTemplateCategory`.`defaultCategory` AS `defaultCategory` FROM CoverTemplateCategory";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoomHelper.createFlowable(__db, false, new String[]{"CoverTemplateCategory"}, new Callable<List<CoverTemplateCategory>>() {
            @Override
            public List<CoverTemplateCategory> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<CoverTemplateCategory> _result = new ArrayList<CoverTemplateCategory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CoverTemplateCategory _item;
                        _item = new CoverTemplateCategory();
                        final String _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(0);
                        }
                        _item.setCoverTemplateIds(ListConverter.INSTANCE.deserializeLongList(_tmp));
                        final int _tmpId;
                        // id and order are read as ints with no null check, and the flags are read
                        // as ints where any nonzero value is true.
                        _tmpId = _cursor.getInt(1);
                        _item.setId(_tmpId);
                        final String _tmp_1;
                        if (_cursor.isNull(2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(2);
                        }
                        _item.setTemplateIds(ListConverter.INSTANCE.deserializeLongList(_tmp_1));
                        final String _tmpThumbnail;
                        if (_cursor.isNull(3)) {
                            _tmpThumbnail = null;
                        } else {
                            _tmpThumbnail = _cursor.getString(3);
                        }
                        _item.setThumbnail(_tmpThumbnail);
                        final String _tmpTitle;
                        if (_cursor.isNull(4)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(4);
                        }
                        _item.setTitle(_tmpTitle);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(5);
                        _item.setOrder(_tmpOrder);
                        final boolean _tmpIsNew;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(6);
                        _tmpIsNew = _tmp_2 != 0;
                        _item.setNew(_tmpIsNew);
                        final boolean _tmpDefaultCategory;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(7);
                        _tmpDefaultCategory = _tmp_3 != 0;
                        _item.setDefaultCategory(_tmpDefaultCategory);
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

    @Override
    public Flowable<List<CoverTemplateCategoryIndex>> loadCategoryIndices() {
        // Reads the three index columns by position: position at 0, ids at 1 and id at 2.
        final String _sql = "SELECT `CoverTemplateCategoryIndex`.`position` AS `position`, `CoverTemplateCategoryIndex`.`ids` AS `ids`, `CoverTemplateCategoryIndex`.`id` AS `id` FROM CoverTemplateCategoryIndex";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoomHelper.createFlowable(__db, false, new String[]{"CoverTemplateCategoryIndex"}, new Callable<List<CoverTemplateCategoryIndex>>() {
            @Override
            public List<CoverTemplateCategoryIndex> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<CoverTemplateCategoryIndex> _result = new ArrayList<CoverTemplateCategoryIndex>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CoverTemplateCategoryIndex _item;
                        _item = new CoverTemplateCategoryIndex();
                        final String _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(0);
                        }
                        // position is rebuilt by the converter paired with
                        // categoryIndexPositionToJson, and ids by deserializeIntList. Changing
                        // either converter's format without the other breaks rows already stored.
                        _item.setPosition(TemplateConverter.INSTANCE.categoryIndexPositionFromJson(_tmp));
                        final String _tmp_1;
                        if (_cursor.isNull(1)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(1);
                        }
                        _item.setIds(ListConverter.INSTANCE.deserializeIntList(_tmp_1));
                        final String _tmpId;
                        if (_cursor.isNull(2)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(2);
                        }
                        // The string id is copied as-is, and NULL stays null.
                        _item.setId(_tmpId);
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

    /**
     * The single argument is bound when this method is called, not when the Single is subscribed,
     * so each subscription repeats the lookup for the same coverTemplateId.
     */
    @Override
    public Single<CoverTemplateInfo> loadCoverTemplateInfo(final long coverTemplateId) {
        // The numeric id is matched with LIKE against a bound long. The SELECT * result is mapped
        // by column name, not position, via getColumnIndexOrThrow, which throws if a column is
        // missing.
        final String _sql = "SELECT * FROM CoverTemplateInfo  WHERE coverTemplateId LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, coverTemplateId);
        return RxRoomHelper.createSingle(new Callable<CoverTemplateInfo>() {
            @Override
            public CoverTemplateInfo call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfCoverTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverTemplateId");
                    final int _cursorIndexOfDownloadedVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedVersion");
                    final int _cursorIndexOfDownloadedContentsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedContentsVersion");
                    final int _cursorIndexOfCheckContentsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "checkContentsVersion");
                    final CoverTemplateInfo _result;
                    // Only the first matching row is used, and any further rows are ignored.
                    if (_cursor.moveToFirst()) {
                        final long _tmpCoverTemplateId;
                        _tmpCoverTemplateId = _cursor.getLong(_cursorIndexOfCoverTemplateId);
                        final long _tmpDownloadedVersion;
                        _tmpDownloadedVersion = _cursor.getLong(_cursorIndexOfDownloadedVersion);
                        final long _tmpDownloadedContentsVersion;
                        _tmpDownloadedContentsVersion = _cursor.getLong(_cursorIndexOfDownloadedContentsVersion);
                        final long _tmpCheckContentsVersion;
                        _tmpCheckContentsVersion = _cursor.getLong(_cursorIndexOfCheckContentsVersion);
                        _result = new CoverTemplateInfo(_tmpCoverTemplateId, _tmpDownloadedVersion, _tmpDownloadedContentsVersion, _tmpCheckContentsVersion);
                    } else {
                        _result = null;
                    }
                    // A missing row becomes an EmptyResultException instead of null, because an
                    // RxJava Single cannot emit null. Subscribers therefore see an error, not a
                    // value, when no info exists for the id.
                    if (_result == null) {
                        throw new EmptyResultException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Like the Flowable loaders, the pooled query is released only when the callable is
            // collected, since a resubscribed Single reruns call() with the same bound statement.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void replaceAllTemplates(final List<CoverTemplateCategory> categories,
                           final List<? extends CoverTemplateCategoryIndex> categoryIndices,
                           final List<CoverTemplateView> views) {
        // Runs the interface's default replace logic inside one transaction.
        this.__db.beginTransaction();
        try {
            // The DAO methods called by the default implementation open their own transactions,
            // which nest inside this one on Android's SQLite. All of their changes then commit
            // together, or roll back together if any step throws before setTransactionSuccessful.
            CoverTemplateDao.DefaultImpls.replaceAllTemplates(this, categories, categoryIndices, views);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns an immutable empty list. Any attempt to add to it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    /**
     * Returns an immutable empty list, so no type converter classes are reported here. Any attempt
     * to add to it throws UnsupportedOperationException.
     */
    public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
    }
}
