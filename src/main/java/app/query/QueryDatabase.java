/*
 * Declares the database operations the query layer works through: transactions, compiled writable
 * statements, raw and argument-bound SQL, cursor queries with optional cancellation, the database
 * path and the attached databases. Closing comes through Closeable.
 */
package app.query;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface QueryDatabase extends Closeable {
    void beginTransaction();

    WritableStatement compileStatement(String sql);

    void endTransaction();

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    List<Pair<String, String>> getAttachedDbs();

    String getPath();

    boolean inTransaction();

    boolean isOpen();

    Cursor query(SqlQuery sqlQuery);

    Cursor rawQuery(String sql);

    Cursor rawQueryWithFactory(SqlQuery sqlQuery, CancellationSignal cancellationSignal);

    void setTransactionSuccessful();
}
