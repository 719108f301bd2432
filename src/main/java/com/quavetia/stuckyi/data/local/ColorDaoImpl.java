/*
 * Room data access for saved colors in the ColorInfo table. Each row holds an id, an int color and
 * a picker type stored as text through ColorPickerTypeConverter. insertColor and deleteColor each
 * run one statement inside a transaction. getColors and getColorCount query synchronously on the
 * calling thread and release their query in finally. observeColors returns a Flowable whose query
 * stays bound to one picker type and is released only when its callable is finalized. Every read
 * filters on the serialized picker type.
 */
package com.quavetia.stuckyi.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.quavetia.stuckyi.data.local.model.ColorInfo;
import com.quavetia.stuckyi.data.local.model.ColorPickerType;
import com.quavetia.stuckyi.data.local.typeConverter.ColorPickerTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import io.reactivex.Flowable;
import unnamed.RxRoomHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ColorDaoImpl implements ColorPickerDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ColorInfo> colorInfoAdapter;

  private final SharedSQLiteStatement deleteColorStatement;

  public ColorDaoImpl(RoomDatabase db) {
    this.database = db;
    this.colorInfoAdapter = new EntityInsertionAdapter<ColorInfo>(db) {
      @Override
      public void bind(SupportSQLiteStatement statement, ColorInfo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getColor());
        String pickerType = ColorPickerTypeConverter.INSTANCE.serializePickerType(entity.getColorPickerType());
        // A type that serializes to null is stored as SQL NULL, and such rows never match the LIKE
        // filters in the readers.
        if (pickerType == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, pickerType);
        }
      }

      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so ColorInfo(0, ...) lets SQLite choose the key
        // when id is an integer primary key, while ColorInfo(5, ...) replaces an existing row 5.
        return "INSERT OR REPLACE INTO `ColorInfo` (`id`,`color`,`colorPickerType`) VALUES (nullif(?, 0),?,?)";
      }
    };
    this.deleteColorStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ColorInfo WHERE id LIKE ?";
      }
    };
  }

  @Override
  public void deleteColor(long id) {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement statement = this.deleteColorStatement.acquire();
    // Removes the row whose id matches; an unknown id changes nothing but still commits.
    statement.bindLong(1, id);
    this.database.beginTransaction();
    try {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      SharedSQLiteStatement sharedStatement = this.deleteColorStatement;
      sharedStatement.release(statement);
    }
  }

  @Override
  public List<ColorInfo> getColors(ColorPickerType type) {
    final String sql = "SELECT * FROM ColorInfo WHERE colorPickerType LIKE ? ORDER BY id DESC";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
    String pickerType = ColorPickerTypeConverter.INSTANCE.serializePickerType(type);
    // If the requested type serializes to null, LIKE NULL matches no row, so the result is an
    // empty list.
    if (pickerType == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, pickerType);
    }
    // The check and the query run on the caller's thread, unlike observeColors.
    this.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.database, query, false, null);
    try {
      int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
      int pickerTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "colorPickerType");
      ArrayList<ColorInfo> colors = new ArrayList<ColorInfo>(cursor.getCount());
      while (true) {
        if (cursor.moveToNext()) {
          long id = cursor.getLong(idIndex);
          int color = cursor.getInt(colorIndex);
          if (cursor.isNull(pickerTypeIndex)) {
            // pickerType is reused to hold each row's stored text before it is turned back into a
            // ColorPickerType.
            pickerType = null;
          } else {
            pickerType = cursor.getString(pickerTypeIndex);
          }
          ColorPickerType colorPickerType = ColorPickerTypeConverter.INSTANCE.deserializePickerType(pickerType);
          colors.add(new ColorInfo(id, color, colorPickerType));
        } else {
          break;
        }
      }
      return colors;
    } finally {
      cursor.close();
      // The cursor is closed first and then the query is returned to Room's pool; both happen even
      // if mapping throws.
      query.release();
    }
  }

  @Override
  public int getColorCount(ColorPickerType type) {
    int count;
    final String sql = "SELECT COUNT(id) FROM ColorInfo WHERE colorPickerType LIKE ?";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
    String pickerType = ColorPickerTypeConverter.INSTANCE.serializePickerType(type);
    if (pickerType == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, pickerType);
    }
    this.database.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(this.database, query, false, null);
    try {
      // COUNT yields one row even with no matches, giving 0 for an unused type. The else branch
      // only covers a cursor that has no row.
      if (cursor.moveToFirst()) {
        count = cursor.getInt(0);
      } else {
        count = 0;
      }
      return count;
    } finally {
      cursor.close();
      query.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertColor(ColorInfo info) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // A row that conflicts on a key is replaced rather than making the insert fail.
      this.colorInfoAdapter.insert(info);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public Flowable<List<ColorInfo>> observeColors(ColorPickerType type) {
    final String sql = "SELECT * FROM ColorInfo WHERE colorPickerType LIKE ? ORDER BY id DESC";
    // The type is bound once here, so this Flowable always filters on the type passed to this
    // call; watching another type needs a new observeColors call.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
    String pickerType = ColorPickerTypeConverter.INSTANCE.serializePickerType(type);
    if (pickerType == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, pickerType);
    }
    return RxRoomHelper.createFlowable(this.database, false, new String[] {"ColorInfo"}, new Callable<List<ColorInfo>>() {
      @Override
      public List<ColorInfo> call() throws Exception {
        List<ColorInfo> arrayList;
        String storedPickerType;
        Cursor cursor = DBUtil.query(ColorDaoImpl.this.database, query, false, null);
        try {
          int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
          int colorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "color");
          int pickerTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "colorPickerType");
          arrayList = new ArrayList<ColorInfo>(cursor.getCount());
          while (true) {
            if (cursor.moveToNext()) {
              long id = cursor.getLong(idIndex);
              int color = cursor.getInt(colorIndex);
              if (cursor.isNull(pickerTypeIndex)) {
                storedPickerType = null;
              } else {
                storedPickerType = cursor.getString(pickerTypeIndex);
              }
              ColorPickerType colorPickerType = ColorPickerTypeConverter.INSTANCE.deserializePickerType(storedPickerType);
              arrayList.add(new ColorInfo(id, color, colorPickerType));
            } else {
              break;
            }
          }
        } finally {
          cursor.close();
        }
        return arrayList;
      }

      // The query is released when the callable is finalized rather than after each call, because
      // call() keeps reusing the same bound query.
      @Override
      protected void finalize() {
        query.release();
      }
    });
  }
}
