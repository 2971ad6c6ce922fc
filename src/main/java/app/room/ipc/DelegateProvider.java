package app.room.ipc;

import db.SqliteOpenHelperDelegate;

/**
 * Single-method interface for objects that expose a SqliteOpenHelperDelegate.
 */
public interface DelegateProvider {

    SqliteOpenHelperDelegate getDelegate();
}
