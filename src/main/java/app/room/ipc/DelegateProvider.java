/*
 * A single-method contract for handing out a SupportSQLiteOpenHelper from whatever object
 * implements it.
 */
package app.room.ipc;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public interface DelegateProvider {

    SupportSQLiteOpenHelper getDelegate();
}
