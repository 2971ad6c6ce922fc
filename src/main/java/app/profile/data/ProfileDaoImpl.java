/*
 * Reads and writes model.Profile rows in profile_table through Room, fifteen columns per row.
 * Structured fields such as reviews, book progress, reports, badge and this-week data become
 * strings through the shared converters instance before binding and are decoded after reading,
 * while lastRefresh goes to and from a Long. insertProfile writes through the INSERT OR REPLACE
 * adapter inside a transaction. loadProfile runs a one-shot query that returns a row only if it is
 * newer than a given date, and observeProfile wraps an id query in LiveData that runs again on
 * each change to the table. The insert and update adapters share bindColumns, so both bind the
 * fifteen columns in one order.
 */
package app.profile.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import model.Profile;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each instance is tied to one RoomDatabase; every adapter and query below runs against it.
 */
public final class ProfileDaoImpl implements ProfileDao {
	private final RoomDatabase database;
	
	/**
	 * Runs the INSERT OR REPLACE from createQuery, binding each Profile through bindColumns;
	 * insertProfile calls it.
	 */
	private final EntityInsertionAdapter<model.Profile> insertAdapter;
	
	/**
	 * Deletes the row whose id equals the entity's id, binding only placeholder 1.
	 */
	private final EntityDeletionOrUpdateAdapter<model.Profile> deleteAdapter;
	
	/**
	 * Rewrites all fifteen columns of the row matched by id: placeholders 1 to 15 come from
	 * bindColumns and 16 is the WHERE id.
	 */
	private final EntityDeletionOrUpdateAdapter<model.Profile> updateAdapter;
	
	/**
	 * One instance serves both directions. The ToString calls and dateToLong encode on write, and
	 * the stringTo calls and longToDate decode on read, so a stored value is read back by the same
	 * converter instance that wrote it.
	 */
	private final Converters converters = new Converters();
	
	public ProfileDaoImpl(final RoomDatabase database) {
		this.database = database;
		this.insertAdapter = new EntityInsertionAdapter<model.Profile>(database) {
			@Override
			public String createQuery() {
				// The column order here fixes the placeholder positions bound in bind() below, so
				// moving a column means renumbering its bind call. OR REPLACE makes SQLite delete
				// a row that conflicts on a unique key before inserting, so a repeat insert
				// overwrites instead of failing.
				return "INSERT OR REPLACE INTO `profile_table` (`todayPageReads`,`reviews`,`lifetimePageReads`,`bookProgress`,`photo`,`weeklyReport`,`healthReport`,`badge`,`id`,`fullname`,`email`,`username`,`monthPageReads`,`thisWeek`,`lastRefresh`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			@Override
			public void bind(SupportSQLiteStatement statement, model.Profile entity) {
				bindColumns(statement, entity);
			}
		};
		this.deleteAdapter = new EntityDeletionOrUpdateAdapter<model.Profile>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `profile_table` WHERE `id` = ?";
			}
			@Override
			public void bind(SupportSQLiteStatement statement, model.Profile entity) {
				statement.bindLong(1, entity.getId());
			}
		};
		this.updateAdapter = new EntityDeletionOrUpdateAdapter<model.Profile>(database) {
			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation abort this statement and back out its
				// changes, rather than replacing rows as the insert does. id is also written in
				// SET, so it stays the same value the WHERE clause matched.
				return "UPDATE OR ABORT `profile_table` SET `todayPageReads` = ?,`reviews` = ?,`lifetimePageReads` = ?,`bookProgress` = ?,`photo` = ?,`weeklyReport` = ?,`healthReport` = ?,`badge` = ?,`id` = ?,`fullname` = ?,`email` = ?,`username` = ?,`monthPageReads` = ?,`thisWeek` = ?,`lastRefresh` = ? WHERE `id` = ?";
			}
			@Override
			public void bind(SupportSQLiteStatement statement, model.Profile entity) {
				bindColumns(statement, entity);
				// Position 16 is the WHERE placeholder after the fifteen SET columns. For a
				// profile with id 12 the statement sets id = 12 and the other columns WHERE id =
				// 12, so only that row changes.
				statement.bindLong(16, entity.getId());
			}
		};
	}
	
	/**
	 * Binds the fifteen columns in the insert's order, at placeholders 1 to 15.
	 */
	private void bindColumns(SupportSQLiteStatement statement, model.Profile entity) {
		// The int counts todayPageReads, lifetimePageReads and monthPageReads are bound with
		// bindLong and need no null check.
		statement.bindLong(1, entity.getTodayPageReads());
		final String _tmp;
		// Each converted field is encoded first; when the converter returns null the column gets
		// SQL NULL, otherwise the encoded string.
		_tmp = converters.reviewsToString(entity.getReviews());
		if (_tmp == null) {
			statement.bindNull(2);
		} else {
			statement.bindString(2, _tmp);
		}
		statement.bindLong(3, entity.getLifetimePageReads());
		final String _tmp_1;
		_tmp_1 = converters.bookProgressToString(entity.getBookProgress());
		if (_tmp_1 == null) {
			statement.bindNull(4);
		} else {
			statement.bindString(4, _tmp_1);
		}
		// Plain strings (photo, fullname, email, username) skip the converters and are bound as
		// they are, or as NULL when unset.
		if (entity.getPhoto() == null) {
			statement.bindNull(5);
		} else {
			statement.bindString(5, entity.getPhoto());
		}
		final String _tmp_2;
		_tmp_2 = converters.weeklyReportToString(entity.getWeeklyReport());
		if (_tmp_2 == null) {
			statement.bindNull(6);
		} else {
			statement.bindString(6, _tmp_2);
		}
		final String _tmp_3;
		_tmp_3 = converters.healthReportToString(entity.getHealthReport());
		if (_tmp_3 == null) {
			statement.bindNull(7);
		} else {
			statement.bindString(7, _tmp_3);
		}
		final String _tmp_4;
		_tmp_4 = converters.badgeToString(entity.getBadge());
		if (_tmp_4 == null) {
			statement.bindNull(8);
		} else {
			statement.bindString(8, _tmp_4);
		}
		// id sits at position 9 in the column list; the update's WHERE clause has its own
		// placeholder, 16, so an update binds id twice.
		statement.bindLong(9, entity.getId());
		if (entity.getFullname() == null) {
			statement.bindNull(10);
		} else {
			statement.bindString(10, entity.getFullname());
		}
		if (entity.getEmail() == null) {
			statement.bindNull(11);
		} else {
			statement.bindString(11, entity.getEmail());
		}
		if (entity.getUsername() == null) {
			statement.bindNull(12);
		} else {
			statement.bindString(12, entity.getUsername());
		}
		statement.bindLong(13, entity.getMonthPageReads());
		final String _tmp_5;
		_tmp_5 = converters.thisWeekToString(entity.getThisWeek());
		if (_tmp_5 == null) {
			statement.bindNull(14);
		} else {
			statement.bindString(14, _tmp_5);
		}
		final Long _tmp_6;
		// lastRefresh is stored as the Long from dateToLong and bound with bindLong, which keeps
		// it an integer that the loadProfile filter compares numerically.
		_tmp_6 = converters.dateToLong(entity.getLastRefresh());
		if (_tmp_6 == null) {
			statement.bindNull(15);
		} else {
			statement.bindLong(15, _tmp_6);
		}
	}
	
	/**
	 * Returns an empty list; this class gets its conversions from its own Converters field.
	 */
	public static java.util.List<java.lang.Class<?>> getRequiredConverters() {
		return java.util.Collections.emptyList();
	}
	
	@Override
	public Profile loadProfile(final int id, final java.util.Date lastRefresh) {
		// The strict > drops a row refreshed exactly at the cutoff. With a stored lastRefresh of
		// 5000, a cutoff that converts to 5000 gives null, while 4999 returns the row. LIMIT 1
		// caps the result at one row.
		final java.lang.String _sql = "SELECT * FROM profile_table WHERE id = ? AND lastRefresh > ? LIMIT 1";
		// Takes a pooled statement with two argument slots, one for id and one for the cutoff; the
		// finally below releases it.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		_argIndex = 2;
		final Long _tmp;
		_tmp = converters.dateToLong(lastRefresh);
		// If dateToLong returns null, placeholder 2 is bound to NULL. lastRefresh > NULL is never
		// true in SQL, so no row matches and the method returns null.
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindLong(_argIndex, _tmp);
		}
		// The query below blocks the calling thread, and Room checks first that the call is not
		// made from inside a suspending transaction.
		database.assertNotSuspendingTransaction();
		// false means the cursor is not copied into memory first, and null means no cancellation
		// signal.
		final Cursor _cursor = DBUtil.query(database, _statement, false, null);
		try {
			// Columns are looked up by name, so the mapping does not depend on the column order of
			// SELECT *; a column missing from the result throws.
			final int _cursorIndexOfTodayPageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "todayPageReads");
			final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
			final int _cursorIndexOfLifetimePageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "lifetimePageReads");
			final int _cursorIndexOfBookProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "bookProgress");
			final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
			final int _cursorIndexOfWeeklyReport = CursorUtil.getColumnIndexOrThrow(_cursor, "weeklyReport");
			final int _cursorIndexOfHealthReport = CursorUtil.getColumnIndexOrThrow(_cursor, "healthReport");
			final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
			final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
			final int _cursorIndexOfFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "fullname");
			final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
			final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
			final int _cursorIndexOfMonthPageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "monthPageReads");
			final int _cursorIndexOfThisWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "thisWeek");
			final int _cursorIndexOfLastRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRefresh");
			final model.Profile _result;
			// moveToFirst is false when no row passed both the id and the date filter, and the
			// method then returns null instead of a Profile.
			if (_cursor.moveToFirst()) {
				_result = new model.Profile();
				final int _tmpTodayPageReads;
				_tmpTodayPageReads = _cursor.getInt(_cursorIndexOfTodayPageReads);
				_result.setTodayPageReads(_tmpTodayPageReads);
				final String _tmpReviews;
				if (_cursor.isNull(_cursorIndexOfReviews)) {
					_tmpReviews = null;
				} else {
					_tmpReviews = _cursor.getString(_cursorIndexOfReviews);
				}
				// A NULL column reaches the matching converter as null; otherwise the stored
				// string is decoded back into its field type.
				_result.setReviews(converters.stringToReviews(_tmpReviews));
				final int _tmpLifetimePageReads;
				_tmpLifetimePageReads = _cursor.getInt(_cursorIndexOfLifetimePageReads);
				_result.setLifetimePageReads(_tmpLifetimePageReads);
				final String _tmpBookProgress;
				if (_cursor.isNull(_cursorIndexOfBookProgress)) {
					_tmpBookProgress = null;
				} else {
					_tmpBookProgress = _cursor.getString(_cursorIndexOfBookProgress);
				}
				_result.setBookProgress(converters.stringToBookProgress(_tmpBookProgress));
				final String _tmpPhoto;
				if (_cursor.isNull(_cursorIndexOfPhoto)) {
					_tmpPhoto = null;
				} else {
					_tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
				}
				_result.setPhoto(_tmpPhoto);
				final String _tmpWeeklyReport;
				if (_cursor.isNull(_cursorIndexOfWeeklyReport)) {
					_tmpWeeklyReport = null;
				} else {
					_tmpWeeklyReport = _cursor.getString(_cursorIndexOfWeeklyReport);
				}
				_result.setWeeklyReport(converters.stringToWeeklyReport(_tmpWeeklyReport));
				final String _tmpHealthReport;
				if (_cursor.isNull(_cursorIndexOfHealthReport)) {
					_tmpHealthReport = null;
				} else {
					_tmpHealthReport = _cursor.getString(_cursorIndexOfHealthReport);
				}
				_result.setHealthReport(converters.stringToHealthReport(_tmpHealthReport));
				final String _tmpBadge;
				if (_cursor.isNull(_cursorIndexOfBadge)) {
					_tmpBadge = null;
				} else {
					_tmpBadge = _cursor.getString(_cursorIndexOfBadge);
				}
				_result.setBadge(converters.stringToBadge(_tmpBadge));
				final int _tmpId;
				_tmpId = _cursor.getInt(_cursorIndexOfId);
				_result.setId(_tmpId);
				final String _tmpFullname;
				if (_cursor.isNull(_cursorIndexOfFullname)) {
					_tmpFullname = null;
				} else {
					_tmpFullname = _cursor.getString(_cursorIndexOfFullname);
				}
				_result.setFullname(_tmpFullname);
				final String _tmpEmail;
				if (_cursor.isNull(_cursorIndexOfEmail)) {
					_tmpEmail = null;
				} else {
					_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
				}
				_result.setEmail(_tmpEmail);
				final String _tmpUsername;
				if (_cursor.isNull(_cursorIndexOfUsername)) {
					_tmpUsername = null;
				} else {
					_tmpUsername = _cursor.getString(_cursorIndexOfUsername);
				}
				_result.setUsername(_tmpUsername);
				final int _tmpMonthPageReads;
				_tmpMonthPageReads = _cursor.getInt(_cursorIndexOfMonthPageReads);
				_result.setMonthPageReads(_tmpMonthPageReads);
				final String _tmpThisWeek;
				if (_cursor.isNull(_cursorIndexOfThisWeek)) {
					_tmpThisWeek = null;
				} else {
					_tmpThisWeek = _cursor.getString(_cursorIndexOfThisWeek);
				}
				_result.setThisWeek(converters.stringToThisWeek(_tmpThisWeek));
				final Long _tmpLastRefresh;
				if (_cursor.isNull(_cursorIndexOfLastRefresh)) {
					_tmpLastRefresh = null;
				} else {
					_tmpLastRefresh = _cursor.getLong(_cursorIndexOfLastRefresh);
				}
				final java.util.Date _tmpLastRefresh_1;
				// lastRefresh takes the reverse path of its bind: the stored Long, or null for a
				// NULL column, is turned back into a Date by longToDate.
				_tmpLastRefresh_1 = converters.longToDate(_tmpLastRefresh);
				_result.setLastRefresh(_tmpLastRefresh_1);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			// Both lines run on every exit, including a throw while mapping a row, and the cursor
			// is closed before the statement is released.
			_cursor.close();
			_statement.release();
		}
	}
	
	@Override
	public void insertProfile(final Profile profile) {
		// setTransactionSuccessful is reached only when insert returns normally. endTransaction runs
		// on every path, including a throw from insert.
		database.assertNotSuspendingTransaction();
		database.beginTransaction();
		try {
			insertAdapter.insert(profile);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	@Override
	public LiveData<Profile> observeProfile(final int id) {
		final java.lang.String _sql = "SELECT * FROM profile_table WHERE id = ?";
		// Unlike loadProfile there is no date filter and no LIMIT, but only the first row is
		// mapped.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		// A write to profile_table, including one through insertProfile, invalidates this
		// LiveData; while it has active observers call() runs again and the new Profile, or null,
		// is delivered. false means the query is not wrapped in a transaction.
		return this.database.getInvalidationTracker().createLiveData(new String[]{"profile_table"}, false,  new java.util.concurrent.Callable<model.Profile>() {
			public model.Profile call() {
				// Each run reuses the one statement bound above, so the id stays fixed for the
				// life of this LiveData.
				final Cursor _cursor = DBUtil.query(database, _statement, false, null);
				try {
					final int _cursorIndexOfTodayPageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "todayPageReads");
					final int _cursorIndexOfReviews = CursorUtil.getColumnIndexOrThrow(_cursor, "reviews");
					final int _cursorIndexOfLifetimePageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "lifetimePageReads");
					final int _cursorIndexOfBookProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "bookProgress");
					final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
					final int _cursorIndexOfWeeklyReport = CursorUtil.getColumnIndexOrThrow(_cursor, "weeklyReport");
					final int _cursorIndexOfHealthReport = CursorUtil.getColumnIndexOrThrow(_cursor, "healthReport");
					final int _cursorIndexOfBadge = CursorUtil.getColumnIndexOrThrow(_cursor, "badge");
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
					final int _cursorIndexOfFullname = CursorUtil.getColumnIndexOrThrow(_cursor, "fullname");
					final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
					final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
					final int _cursorIndexOfMonthPageReads = CursorUtil.getColumnIndexOrThrow(_cursor, "monthPageReads");
					final int _cursorIndexOfThisWeek = CursorUtil.getColumnIndexOrThrow(_cursor, "thisWeek");
					final int _cursorIndexOfLastRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "lastRefresh");
					final model.Profile _result;
					// The mapping below matches loadProfile column by column, so a column change
					// there, or in bindColumns, has to be repeated here.
					if (_cursor.moveToFirst()) {
						_result = new model.Profile();
						final int _tmpTodayPageReads;
						_tmpTodayPageReads = _cursor.getInt(_cursorIndexOfTodayPageReads);
						_result.setTodayPageReads(_tmpTodayPageReads);
						final String _tmpReviews;
						if (_cursor.isNull(_cursorIndexOfReviews)) {
							_tmpReviews = null;
						} else {
							_tmpReviews = _cursor.getString(_cursorIndexOfReviews);
						}
						_result.setReviews(converters.stringToReviews(_tmpReviews));
						final int _tmpLifetimePageReads;
						_tmpLifetimePageReads = _cursor.getInt(_cursorIndexOfLifetimePageReads);
						_result.setLifetimePageReads(_tmpLifetimePageReads);
						final String _tmpBookProgress;
						if (_cursor.isNull(_cursorIndexOfBookProgress)) {
							_tmpBookProgress = null;
						} else {
							_tmpBookProgress = _cursor.getString(_cursorIndexOfBookProgress);
						}
						_result.setBookProgress(converters.stringToBookProgress(_tmpBookProgress));
						final String _tmpPhoto;
						if (_cursor.isNull(_cursorIndexOfPhoto)) {
							_tmpPhoto = null;
						} else {
							_tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
						}
						_result.setPhoto(_tmpPhoto);
						final String _tmpWeeklyReport;
						if (_cursor.isNull(_cursorIndexOfWeeklyReport)) {
							_tmpWeeklyReport = null;
						} else {
							_tmpWeeklyReport = _cursor.getString(_cursorIndexOfWeeklyReport);
						}
						_result.setWeeklyReport(converters.stringToWeeklyReport(_tmpWeeklyReport));
						final String _tmpHealthReport;
						if (_cursor.isNull(_cursorIndexOfHealthReport)) {
							_tmpHealthReport = null;
						} else {
							_tmpHealthReport = _cursor.getString(_cursorIndexOfHealthReport);
						}
						_result.setHealthReport(converters.stringToHealthReport(_tmpHealthReport));
						final String _tmpBadge;
						if (_cursor.isNull(_cursorIndexOfBadge)) {
							_tmpBadge = null;
						} else {
							_tmpBadge = _cursor.getString(_cursorIndexOfBadge);
						}
						_result.setBadge(converters.stringToBadge(_tmpBadge));
						final int _tmpId;
						_tmpId = _cursor.getInt(_cursorIndexOfId);
						_result.setId(_tmpId);
						final String _tmpFullname;
						if (_cursor.isNull(_cursorIndexOfFullname)) {
							_tmpFullname = null;
						} else {
							_tmpFullname = _cursor.getString(_cursorIndexOfFullname);
						}
						_result.setFullname(_tmpFullname);
						final String _tmpEmail;
						if (_cursor.isNull(_cursorIndexOfEmail)) {
							_tmpEmail = null;
						} else {
							_tmpEmail = _cursor.getString(_cursorIndexOfEmail);
						}
						_result.setEmail(_tmpEmail);
						final String _tmpUsername;
						if (_cursor.isNull(_cursorIndexOfUsername)) {
							_tmpUsername = null;
						} else {
							_tmpUsername = _cursor.getString(_cursorIndexOfUsername);
						}
						_result.setUsername(_tmpUsername);
						final int _tmpMonthPageReads;
						_tmpMonthPageReads = _cursor.getInt(_cursorIndexOfMonthPageReads);
						_result.setMonthPageReads(_tmpMonthPageReads);
						final String _tmpThisWeek;
						if (_cursor.isNull(_cursorIndexOfThisWeek)) {
							_tmpThisWeek = null;
						} else {
							_tmpThisWeek = _cursor.getString(_cursorIndexOfThisWeek);
						}
						_result.setThisWeek(converters.stringToThisWeek(_tmpThisWeek));
						final Long _tmpLastRefresh;
						if (_cursor.isNull(_cursorIndexOfLastRefresh)) {
							_tmpLastRefresh = null;
						} else {
							_tmpLastRefresh = _cursor.getLong(_cursorIndexOfLastRefresh);
						}
						final java.util.Date _tmpLastRefresh_1;
						_tmpLastRefresh_1 = converters.longToDate(_tmpLastRefresh);
						_result.setLastRefresh(_tmpLastRefresh_1);
					} else {
						// With no row for this id, observers receive null as the current value
						// until a write adds one.
						_result = null;
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}
			
			// This runs only when the collector reclaims this Callable, so when release() runs the
			// statement is not fixed.
			protected void finalize() {
				_statement.release();
			}
		});
	}
}
