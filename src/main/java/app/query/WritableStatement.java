/*
 * A bindable statement that can also run updates or deletes and report the last inserted row id.
 */
package app.query;

public interface WritableStatement extends StatementBinder {
    int executeUpdateDelete();

    long lastInsertRowId();
}
