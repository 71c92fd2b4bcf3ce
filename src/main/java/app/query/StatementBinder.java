/*
 * Binds typed values to numbered statement parameters; BindableQuery calls these with 1-based
 * indexes.
 */
package app.query;

import java.io.Closeable;

public interface StatementBinder extends Closeable {
    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindString(int index, String value);
}
