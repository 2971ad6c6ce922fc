/*
 * The concrete Room database for the tAudioBooks table. createOpenHelper creates the table on
 * first open, checks the live table against the expected columns on later opens, and records the
 * database handle in onOpen. audioBookDao hands out one DAO per database, and clearAllTables
 * empties the table inside a transaction.
 */
package com.bramelia.android.audio.Repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import audiobook.data.AudioBookDao;
import audiobook.data.AudioBookDaoImpl;

/**
 * Concrete database for tAudioBooks, written the way Room generates it. The table definition must
 * agree between table creation and schema validation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioBookDatabase_Impl extends AudioBookDatabase {
  // Column types and NOT NULL flags must match the columns built in onValidateSchema: primitive
  // fields are NOT NULL, object fields may be null.
  private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `tAudioBooks` (`audiobookPrimaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audiobookID` TEXT, `s_chaptitle` TEXT, `s_remotepath` TEXT, `s_audiopath` TEXT, `s_currentposition` INTEGER NOT NULL, `s_totalduration` INTEGER NOT NULL, `s_bookmarkposition` TEXT, `s_totalSubscription` INTEGER NOT NULL, `s_chapid` TEXT)";

  // Written into room_master_table when tables are created, and passed to RoomOpenHelper both as
  // the identity hash and as the legacy hash, so Room can compare the stored schema identity with
  // this one.
  private static final String IDENTITY_HASH = "5f1d3c0b8e2a4a7f9c6b1e0d2a3f4b5c";

  // Volatile so that a DAO assigned inside the synchronized block is fully visible to threads
  // taking the unlocked fast path.
  private volatile AudioBookDao audioBookDaoInstance;

  @Override
  public AudioBookDao audioBookDao() {
    if (audioBookDaoInstance != null) {
      return audioBookDaoInstance;
    } else {
      // Double-checked locking: the second null check stops two threads that both missed the fast
      // path from creating two DAOs.
      synchronized(this) {
        if(audioBookDaoInstance == null) {
          audioBookDaoInstance = new AudioBookDaoImpl(this);
        }
        return audioBookDaoInstance;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Watches only tAudioBooks, with no shadow tables or views, so observers are told about
    // changes to that one table.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "tAudioBooks");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 matches the @Database version. getInstance sets fallbackToDestructiveMigration, so
    // a version mismatch without a migration drops the table through dropAllTables and rebuilds it
    // through createAllTables, and stored chapters are lost.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_TABLE);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed row where Room keeps the identity hash; INSERT OR REPLACE overwrites
        // any earlier value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tAudioBooks`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open database on the instance and starts invalidation tracking on it before
        // any query is run.
        AudioBookDatabase_Impl.this.mDatabase = _db;
        AudioBookDatabase_Impl.this.internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(10);
        // The primary key column is at position 1, and 0 marks the other columns as not part of
        // the key.
        _columns.put("audiobookPrimaryKey", new TableInfo.Column("audiobookPrimaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("audiobookID", new TableInfo.Column("audiobookID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_chaptitle", new TableInfo.Column("s_chaptitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_remotepath", new TableInfo.Column("s_remotepath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_audiopath", new TableInfo.Column("s_audiopath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_currentposition", new TableInfo.Column("s_currentposition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_totalduration", new TableInfo.Column("s_totalduration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_bookmarkposition", new TableInfo.Column("s_bookmarkposition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_totalSubscription", new TableInfo.Column("s_totalSubscription", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("s_chapid", new TableInfo.Column("s_chapid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("tAudioBooks", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "tAudioBooks");
        // If the live table differs in any column, the result is invalid and Room refuses to open
        // the database, reporting the expected and found tables.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "tAudioBooks(com.bramelia.android.audio.Model.AudioBooks).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The database file name comes from the configuration, which is "audiobook_database" from
    // getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // The transaction makes the delete all-or-nothing, and endTransaction in finally closes it
    // even if the delete throws.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tAudioBooks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells Room which type converters the DAO needs, such as for the bookmark list column.
    _typeConvertersMap.put(AudioBookDao.class, AudioBookDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
