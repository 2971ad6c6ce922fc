/*
 * Contract for a closable database handle covering cursor queries, raw SQL, compiled statements
 * and transactions, plus status such as path, read-only state, lock ownership and attached
 * databases.
 */
package db;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    Cursor query(SupportSQLiteQuery query, CancellationSignal cancellationSignal);
    void beginTransaction();

    void endTransaction();

    Cursor rawQuery(String query);
    void setTransactionSuccessful();

    void release();

    boolean isOpen();

    List<Pair<String, String>> getAttachedDatabases();

    String getPath();

    void execSQL(String sql);

    boolean isDbLockedByCurrentThread();

    /**
     * The result binds values through SupportStatement and then runs through executeInsert or
     * executeUpdateDelete.
     */
    CompiledStatement compileStatement(String sql);

    boolean isReadOnly();

    Cursor queryWithArgs(SupportSQLiteQuery query);

}
