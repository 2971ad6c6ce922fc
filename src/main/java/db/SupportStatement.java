/*
 * Binds long, blob, null, string and double values to a statement's parameters by index; the
 * statement is closable.
 */
package db;

import java.io.Closeable;

public interface SupportStatement extends Closeable {
        void bindLong(int index, long value);

        void bindBlob(int index, byte[] value);

        void bindNull(int position);

        void bindString(int position, String value);

        void bindDouble(int position, double value);
    }
