/*
 * Base for Room insert statements: insert borrows the shared statement, lets the subclass bind the
 * argument, executes the insert, and returns the statement in finally, even on failure.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class RecordInserter<T> extends SharedSQLiteStatement {

    protected abstract void bind(SupportSQLiteStatement stmt, T arg);

    public final void insert(T arg) {
        SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, arg);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

    public RecordInserter(RoomDatabase database) {
        super(database);
    }
}
