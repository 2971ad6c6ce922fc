/*
 * Stores and reads rows of profile_picture_table through Room, mapping each to a model.User with
 * four columns: photo, status, error and id. insertPicture runs the insertion adapter inside a
 * transaction. observePicture binds the id once and hands a query Callable to the invalidation
 * tracker, which runs it again after each change to the table and pushes the new User, or null, to
 * observers. Every run of that Callable shares the one pooled statement.
 */
package app.profile.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import model.User;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each instance works against the RoomDatabase passed in; the insert adapter and every
 * observePicture query use it.
 */
public final class PictureDaoImpl implements PictureDao {
  private final RoomDatabase database;

  /**
   * Holds the INSERT OR REPLACE statement from createQuery and fills it through bind for each
   * inserted User.
   */
  private final EntityInsertionAdapter<User> insertAdapter;

  public PictureDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<User>(database) {
      @Override
      public String createQuery() {
        // The column order fixes bind positions 1 to 4 in bind(). OR REPLACE overwrites a row that
        // conflicts on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `profile_picture_table` (`photo`,`status`,`error`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User entity) {
        // A null string field goes through bindNull so the column stores SQL NULL, and each string
        // column repeats this check; id at position 4 is a primitive, so it is bound as a long
        // with no check.
        if (entity.getPhoto() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getPhoto());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getStatus());
        }
        if (entity.getError() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getError());
        }
        statement.bindLong(4, entity.getId());
      }
    };
  }

  public static java.util.List<java.lang.Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }

  @Override
  public void insertPicture(final User user) {
    // setTransactionSuccessful is reached only when insert returns normally; endTransaction runs on
    // every path.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<User> observePicture(final int id) {
    final java.lang.String _sql = "SELECT * FROM profile_picture_table WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The table array names what the tracker watches: a write to profile_picture_table marks this
    // LiveData stale, and while it has active observers call() runs again. The false flag means
    // the query is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"profile_picture_table"}, false,  new java.util.concurrent.Callable<model.User>() {
      public model.User call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final model.User _result;
          if (_cursor.moveToFirst()) {
            _result = new model.User();
            final String _tmpPhoto;
            if (_cursor.isNull(_cursorIndexOfPhoto)) {
              _tmpPhoto = null;
            } else {
              _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
            }
            _result.setPhoto(_tmpPhoto);
            final String _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            }
            _result.setStatus(_tmpStatus);
            final String _tmpError;
            if (_cursor.isNull(_cursorIndexOfError)) {
              _tmpError = null;
            } else {
              _tmpError = _cursor.getString(_cursorIndexOfError);
            }
            _result.setError(_tmpError);
            final int _tmpId;
            // id is read with getInt and no null check, matching its bind as a long at position 4.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement stays bound for every rerun of call(), so it goes back to the pool
      // only here, when the collector finalizes this Callable.
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
