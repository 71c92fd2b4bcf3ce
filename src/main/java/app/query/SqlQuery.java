/*
 * Pairs SQL text with a way to bind its arguments onto a StatementBinder.
 */
package app.query;

public interface SqlQuery {
    void bindTo(StatementBinder statementBinder);

    String getSql();
}
