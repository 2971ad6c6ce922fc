/*
 * Implements the DAO by binding SQL parameters by 1-based index and mapping cursor columns onto
 * AudioBooks fields. The constructor builds insertion, deletion and update adapters and three
 * shared prepared statements, all tied to one database. Read and update methods acquire a query or
 * shared statement, bind arguments, run it and release it. Every write runs inside a transaction,
 * so an exception rolls it back. loadByBookId returns LiveData that reruns its query when
 * tAudioBooks changes, so its statement is kept until the callable is finalized.
 */
package audiobook.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramelia.android.audio.Model.AudioBooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.json.IntegerListJson;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioBookDaoImpl implements AudioBookDao {
  // Database that every adapter and statement is bound to; it also supplies the transactions and
  // the invalidation tracker.
  private final RoomDatabase __db;

  // Writes whole AudioBooks rows with INSERT OR REPLACE; insertAll uses it.
  private final EntityInsertionAdapter<AudioBooks> __insertionAdapterOfAudioBooks;

  // Deletes by primary key only; the object's other fields are ignored.
  private final EntityDeletionOrUpdateAdapter<AudioBooks> __deletionAdapterOfAudioBooks;

  // Rewrites every column of the row whose primary key matches the object's.
  private final EntityDeletionOrUpdateAdapter<AudioBooks> __updateAdapterOfAudioBooks;

  // A SharedSQLiteStatement hands out one compiled statement for reuse, and each acquire must be
  // matched by a release.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePositions;

  // Sets the stored bookmark text for one primary key.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBookmark;

  // Deletes by audiobook id, so every row that shares that id is removed.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public AudioBookDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudioBooks = new EntityInsertionAdapter<AudioBooks>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a primary key of 0 as NULL and leaves the key to the table. A nonzero
        // key such as 7 replaces the existing row 7 under OR REPLACE.
        return "INSERT OR REPLACE INTO `tAudioBooks` (`audiobookPrimaryKey`,`audiobookID`,`s_chaptitle`,`s_remotepath`,`s_audiopath`,`s_currentposition`,`s_totalduration`,`s_bookmarkposition`,`s_totalSubscription`,`s_chapid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBooks value) {
        // Bind indexes follow the column order in createQuery. Changing one side without the other
        // stores values in the wrong columns.
        stmt.bindLong(1, value.primaryKey);
        if (value.audioBookId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.audioBookId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.remotePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.remotePath);
        }
        if (value.audioPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.audioPath);
        }
        stmt.bindLong(6, value.currentPosition);
        stmt.bindLong(7, value.totalDuration);
        final String _tmp;
        // The bookmark list is stored as one text column. If the conversion returns null, the
        // column is bound as NULL.
        _tmp = IntegerListJson.toJson(value.bookmarkPosition);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // totalSubscription is bound as a long and read back with getLong, so it keeps its full
        // range.
        stmt.bindLong(9, value.totalSubscription);
        if (value.chapterId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.chapterId);
        }
      }
    };
    this.__deletionAdapterOfAudioBooks = new EntityDeletionOrUpdateAdapter<AudioBooks>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tAudioBooks` WHERE `audiobookPrimaryKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBooks value) {
        stmt.bindLong(1, value.primaryKey);
      }
    };
    this.__updateAdapterOfAudioBooks = new EntityDeletionOrUpdateAdapter<AudioBooks>(__db) {
      @Override
      public String createQuery() {
        // The key is bound twice: at index 1 as the new value and at index 11 to find the row. The
        // key therefore stays the same, and OR ABORT fails the statement on a constraint
        // violation.
        return "UPDATE OR ABORT `tAudioBooks` SET `audiobookPrimaryKey` = ?,`audiobookID` = ?,`s_chaptitle` = ?,`s_remotepath` = ?,`s_audiopath` = ?,`s_currentposition` = ?,`s_totalduration` = ?,`s_bookmarkposition` = ?,`s_totalSubscription` = ?,`s_chapid` = ? WHERE `audiobookPrimaryKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AudioBooks value) {
        stmt.bindLong(1, value.primaryKey);
        if (value.audioBookId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.audioBookId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.remotePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.remotePath);
        }
        if (value.audioPath == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.audioPath);
        }
        stmt.bindLong(6, value.currentPosition);
        stmt.bindLong(7, value.totalDuration);
        final String _tmp;
        _tmp = IntegerListJson.toJson(value.bookmarkPosition);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.totalSubscription);
        if (value.chapterId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.chapterId);
        }
        stmt.bindLong(11, value.primaryKey);
      }
    };
    this.__preparedStmtOfUpdatePositions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET order puts current position before total duration, which is the reverse of the
        // method's first two arguments.
        String _query = "UPDATE tAudioBooks SET s_currentposition=?, s_totalduration=? WHERE audiobookPrimaryKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "UPDATE tAudioBooks SET s_bookmarkposition=? WHERE audiobookPrimaryKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM tAudioBooks WHERE audiobookID = ?";
        return _query;
      }
    };
  }

  // The DAO registers no type converters; the bookmark list is converted inline in the bind and
  // cursor code.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<AudioBooks>> loadByBookId(String bookId) {
    final String _sql = "SELECT * FROM tAudioBooks WHERE audiobookID = ?";
    // One pooled query with a single argument slot is shared by every rerun of the LiveData. It is
    // released in finalize rather than after the first read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL. Because NULL never equals anything under =, the query then matches
    // no rows.
    if (bookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bookId);
    }
    // Watches tAudioBooks. The false flag runs the query outside a transaction, and the callable
    // runs again after each change while the LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tAudioBooks"}, false, new Callable<List<AudioBooks>>() {
      @Override
      public List<AudioBooks> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, so the mapping does not depend on the
          // column order of SELECT *. A missing column throws.
          final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "audiobookPrimaryKey");
          final int _cursorIndexOfAudioBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "audiobookID");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "s_chaptitle");
          final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "s_remotepath");
          final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "s_audiopath");
          final int _cursorIndexOfCurrentPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "s_currentposition");
          final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "s_totalduration");
          final int _cursorIndexOfBookmarkPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "s_bookmarkposition");
          final int _cursorIndexOfTotalSubscription = CursorUtil.getColumnIndexOrThrow(_cursor, "s_totalSubscription");
          final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "s_chapid");
          final List<AudioBooks> _result = new ArrayList<AudioBooks>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AudioBooks _item;
            _item = new AudioBooks();
            _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
            if (_cursor.isNull(_cursorIndexOfAudioBookId)) {
              _item.audioBookId = null;
            } else {
              _item.audioBookId = _cursor.getString(_cursorIndexOfAudioBookId);
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfRemotePath)) {
              _item.remotePath = null;
            } else {
              _item.remotePath = _cursor.getString(_cursorIndexOfRemotePath);
            }
            if (_cursor.isNull(_cursorIndexOfAudioPath)) {
              _item.audioPath = null;
            } else {
              _item.audioPath = _cursor.getString(_cursorIndexOfAudioPath);
            }
            _item.currentPosition = _cursor.getInt(_cursorIndexOfCurrentPosition);
            _item.totalDuration = _cursor.getInt(_cursorIndexOfTotalDuration);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfBookmarkPosition)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfBookmarkPosition);
            }
            // The stored text is converted back into a list; a NULL column passes null to the
            // converter.
            _item.bookmarkPosition = IntegerListJson.fromJson(_tmp);
            _item.totalSubscription = _cursor.getLong(_cursorIndexOfTotalSubscription);
            if (_cursor.isNull(_cursorIndexOfChapterId)) {
              _item.chapterId = null;
            } else {
              _item.chapterId = _cursor.getString(_cursorIndexOfChapterId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the bound statement must survive for later reruns.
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
  public Integer countById(String audioBookId) {
    final String _sql = "SELECT COUNT(audiobookID) FROM tAudioBooks WHERE audiobookID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (audioBookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, audioBookId);
    }
    // Room check that the call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // With COUNT there is always a first row, so this branch returns the count, for example 0
      // for an unknown id.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release sits in finally, so the pooled query goes back even when reading throws.
      _statement.release();
    }
  }

  @Override
  public String getChapterId(String audioBookId) {
    final String _sql = "SELECT s_chapid FROM tAudioBooks WHERE audiobookID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (audioBookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, audioBookId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first matching row is read, in whatever order SQLite returns the rows. No match
      // returns null.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getTotalDuration(String audioBookId) {
    final String _sql = "SELECT s_totalduration FROM tAudioBooks WHERE audiobookID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (audioBookId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, audioBookId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      // A missing row and a NULL duration both return null, so a caller cannot tell them apart.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updatePositions(int totalduration, int currentPosition, int primaryKey) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement must go back through release in finally so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePositions.acquire();
    int _argIndex = 1;
    // Index 1 takes currentPosition and index 2 takes totalduration to follow the SET order. For
    // example, updatePositions(3600, 120, 5) stores position 120 and duration 3600 in row 5.
    _stmt.bindLong(_argIndex, currentPosition);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, totalduration);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, primaryKey);
    // Only the execution runs inside the transaction. Without setTransactionSuccessful,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePositions.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<AudioBooks> audioBooks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure on any book writes none of
      // them.
      __insertionAdapterOfAudioBooks.insert(audioBooks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(String audioBookId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so nothing is deleted.
    if (audioBookId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, audioBookId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }
}
