package app.profile.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import model.User;

import app.room.ipc.i_2;
import app.room.ipc.j0_2;
import app.room.ipc.m0_2;

import db.k_2;

/**
 * Stores each User's picture state as one row of profile_picture_table with photo, status, error
 * and id.
 */
public final class PictureDaoImpl implements PictureDao {
  private final j0_2 database;

  private final i_2<User> insertAdapter;

  public PictureDaoImpl(final j0_2 database) {
    this.database = database;
    this.insertAdapter = new i_2<User>(database) {
      @Override
      public String e() {
        // The column order fixes bind positions 1 to 4 in i(). OR REPLACE overwrites a row that
        // conflicts on a unique key instead of failing.
        return "INSERT OR REPLACE INTO `profile_picture_table` (`photo`,`status`,`error`,`id`) VALUES (?,?,?,?)";
      }

      @Override
      public void i(k_2 statement, User entity) {
        // String fields are bound as NULL when null. The id is an int and is always bound.
        if (entity.getPhoto() == null) {
          statement.h0(1);
        } else {
          statement.o(1, entity.getPhoto());
        }
        if (entity.getStatus() == null) {
          statement.h0(2);
        } else {
          statement.o(2, entity.getStatus());
        }
        if (entity.getError() == null) {
          statement.h0(3);
        } else {
          statement.o(3, entity.getError());
        }
        statement.J(4, entity.getId());
      }
    };
  }

  public static java.util.List<java.lang.Class<?>> getRequiredConverters() {
    return java.util.Collections.emptyList();
  }

  @Override
  public void insertPicture(final User profile) {
    // A() is reached only when k returns normally, and i() runs on every path.
    database.d();
    database.e();
    try {
      insertAdapter.k(profile);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public LiveData<User> observePicture(final int id) {
    // LIMIT 1 reads at most one row, and call() returns null when no row matches.
    final java.lang.String _sql = "SELECT * FROM profile_picture_table WHERE id = ? LIMIT 1";
    final m0_2 _statement = m0_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.J(_argIndex, id);
    return this.database.l().d(new String[] {"profile_picture_table"}, false,  new java.util.concurrent.Callable<model.User>() {
      public model.User call() {
        final Cursor _cursor = t0.b_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfPhoto = t0.a_2.e(_cursor, "photo");
          final int _cursorIndexOfStatus = t0.a_2.e(_cursor, "status");
          final int _cursorIndexOfError = t0.a_2.e(_cursor, "error");
          final int _cursorIndexOfId = t0.a_2.e(_cursor, "id");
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
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement is shared by every call() and released
          // in finalize.
          _cursor.close();
        }
      }

      protected void finalize() {
        _statement.C();
      }
    });
  }
}
