package app.db;

import androidx.room.h_2;

import app.query.WritableStatement;

public abstract class RecordInserter<T> extends SharedStatement {

    protected abstract void bind(WritableStatement stmt, T arg);

    /**
     * The statement is always released in finally, even when bind throws.
     */
    public final void insert(T arg) {
        WritableStatement stmt = acquire();
        try {
            bind(stmt, arg);
            stmt.lastInsertRowId();
        } finally {
            release(stmt);
        }
    }

    public RecordInserter(h_2 database) {
        super(database);
    }
}
