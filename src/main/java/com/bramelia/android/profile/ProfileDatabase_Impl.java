/*
 * Concrete Room database behind ProfileDatabase: supplies its two DAOs, creates and checks the
 * profile and picture tables, and clears them on demand. createOpenHelper wires a RoomOpenHelper
 * delegate for schema version 9, whose callbacks create or drop tables, validate the stored schema
 * on open and pass each lifecycle event on to registered callbacks. Each DAO is built on first use
 * and cached in a volatile field shared across threads. createInvalidationTracker names the two
 * tables whose changes observers are told about.
 */
package com.bramelia.android.profile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.profile.data.PictureDao;
import app.profile.data.PictureDaoImpl;
import app.profile.data.ProfileDao;
import app.profile.data.ProfileDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDatabase_Impl extends ProfileDatabase {
  // Volatile so a thread that reads a non-null value on the unlocked fast path sees a fully built
  // DAO.
  private volatile ProfileDao profileDaoInstance;

  private volatile PictureDao profilePictureDaoInstance;

  @Override
  public ProfileDao profileDao() {
    // The first check skips locking once the DAO exists; the second check inside the lock stops
    // two threads from both creating one.
    if (profileDaoInstance != null) {
      return profileDaoInstance;
    } else {
      synchronized(this) {
        if(profileDaoInstance == null) {
          profileDaoInstance = new ProfileDaoImpl(this);
        }
        return profileDaoInstance;
      }
    }
  }

  @Override
  public PictureDao profilePictureDao() {
    // Same double-checked creation as profileDao, sharing the database's own lock.
    if (profilePictureDaoInstance != null) {
      return profilePictureDaoInstance;
    } else {
      synchronized(this) {
        if(profilePictureDaoInstance == null) {
          profilePictureDaoInstance = new PictureDaoImpl(this);
        }
        return profilePictureDaoInstance;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these two tables are what trigger invalidation notices to observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "profile_table","profile_picture_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 9 is the schema version; when it differs from the stored version, Room runs a migration or,
    // with the builder's fallback, drops and recreates the tables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key; lastRefresh is the only INTEGER column that may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_table` (`todayPageReads` INTEGER NOT NULL, `reviews` TEXT, `lifetimePageReads` INTEGER NOT NULL, `bookProgress` TEXT, `photo` TEXT, `weeklyReport` TEXT, `healthReport` TEXT, `badge` TEXT, `id` INTEGER NOT NULL, `fullname` TEXT, `email` TEXT, `username` TEXT, `monthPageReads` INTEGER NOT NULL, `thisWeek` TEXT, `lastRefresh` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profile_picture_table` (`photo` TEXT, `status` TEXT, `error` TEXT, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The stored identity hash lets RoomOpenHelper compare the schema on later opens against
        // the hashes passed to its constructor below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b8756c307dd6bce49f5f0333bbfb484')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped first, then each registered callback is told a destructive migration
        // happened.
        _db.execSQL("DROP TABLE IF EXISTS `profile_table`");
        _db.execSQL("DROP TABLE IF EXISTS `profile_picture_table`");
        if (ProfileDatabase_Impl.this.mCallbacks != null) {
          int _size = ProfileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ProfileDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, hence the guard before the indexed
        // loop.
        if (ProfileDatabase_Impl.this.mCallbacks != null) {
          int _size = ProfileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ProfileDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up, so the tracker and the
        // DAOs use this connection.
        ProfileDatabase_Impl.this.mDatabase = _db;
        ProfileDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (ProfileDatabase_Impl.this.mCallbacks != null) {
          int _size = ProfileDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ProfileDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Sync triggers are dropped before migrating; with no full-text tables here there are none
        // to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 15 matches the column count. Column arguments are name, type, not-null,
        // primary-key position, default value and creation source; for example, id is not-null
        // with key position 1.
        final HashMap<String, TableInfo.Column> _columnsProfileTable = new HashMap<String, TableInfo.Column>(15);
        _columnsProfileTable.put("todayPageReads", new TableInfo.Column("todayPageReads", "INTEGER", true, 0, null, 1));
        _columnsProfileTable.put("reviews", new TableInfo.Column("reviews", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("lifetimePageReads", new TableInfo.Column("lifetimePageReads", "INTEGER", true, 0, null, 1));
        _columnsProfileTable.put("bookProgress", new TableInfo.Column("bookProgress", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("weeklyReport", new TableInfo.Column("weeklyReport", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("healthReport", new TableInfo.Column("healthReport", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("badge", new TableInfo.Column("badge", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsProfileTable.put("fullname", new TableInfo.Column("fullname", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("monthPageReads", new TableInfo.Column("monthPageReads", "INTEGER", true, 0, null, 1));
        _columnsProfileTable.put("thisWeek", new TableInfo.Column("thisWeek", "TEXT", false, 0, null, 1));
        _columnsProfileTable.put("lastRefresh", new TableInfo.Column("lastRefresh", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfileTable = new TableInfo("profile_table", _columnsProfileTable, _foreignKeysProfileTable, _indicesProfileTable);
        // Reads the table's real columns, foreign keys and indices from the open database for
        // comparison.
        final TableInfo _existingProfileTable = TableInfo.read(_db, "profile_table");
        if (!_infoProfileTable.equals(_existingProfileTable)) {
          // A false result makes opening fail with this text, which shows the expected and found
          // schemas side by side.
          return new RoomOpenHelper.ValidationResult(false, "profile_table(model.Profile).\n"
                  + " Expected:\n" + _infoProfileTable + "\n"
                  + " Found:\n" + _existingProfileTable);
        }
        final HashMap<String, TableInfo.Column> _columnsProfilePictureTable = new HashMap<String, TableInfo.Column>(4);
        _columnsProfilePictureTable.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, 1));
        _columnsProfilePictureTable.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
        _columnsProfilePictureTable.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, 1));
        _columnsProfilePictureTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfilePictureTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfilePictureTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfilePictureTable = new TableInfo("profile_picture_table", _columnsProfilePictureTable, _foreignKeysProfilePictureTable, _indicesProfilePictureTable);
        final TableInfo _existingProfilePictureTable = TableInfo.read(_db, "profile_picture_table");
        // The picture table is checked only after the profile table has matched.
        if (!_infoProfilePictureTable.equals(_existingProfilePictureTable)) {
          return new RoomOpenHelper.ValidationResult(false, "profile_picture_table(model.User).\n"
                  + " Expected:\n" + _infoProfilePictureTable + "\n"
                  + " Found:\n" + _existingProfilePictureTable);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b8756c307dd6bce49f5f0333bbfb484", "232e648bd00f72fd2cdb95df15544c76");
    // Builds the helper configuration from the database name and the callback above; the
    // configured factory then creates the helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so upgrades rely on the destructive fallback.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _requiredAutoMigrationSpecs = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _requiredAutoMigrationSpecs;
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `profile_table`");
      _db.execSQL("DELETE FROM `profile_picture_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction in finally rolls back whenever setTransactionSuccessful was not reached.
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProfileDao.class, ProfileDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PictureDao.class, PictureDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
