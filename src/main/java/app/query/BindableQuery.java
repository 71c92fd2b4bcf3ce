/*
 * Holds an SQL string together with positional arguments and binds those arguments to a
 * StatementBinder when asked. bindArguments maps array slot i to parameter i + 1 and chooses the
 * bind method from each argument's runtime type, so callers pass plain boxed values.
 */
package app.query;

public final class BindableQuery implements SqlQuery {
    /**
     * May be null, in which case bindTo binds nothing.
     */
    private final Object[] bindArgs;
    private final String sql;

    private static void bindArgument(StatementBinder statementBinder, int arrayIndex, Object arg) {
        // Statement parameters are 1-based, so args[0] binds to index 1.
        int index = arrayIndex + 1;
        if (arg == null) {
            statementBinder.bindNull(index);
        } else if (arg instanceof byte[]) {
            statementBinder.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            statementBinder.bindDouble(index, ((Float) arg).doubleValue());
        } else if (arg instanceof Double) {
            statementBinder.bindDouble(index, ((Double) arg).doubleValue());
        } else if (arg instanceof Long) {
            statementBinder.bindLong(index, ((Long) arg).longValue());
        } else if (arg instanceof Integer) {
            statementBinder.bindLong(index, ((Integer) arg).intValue());
        } else if (arg instanceof Short) {
            statementBinder.bindLong(index, ((Short) arg).shortValue());
        } else if (arg instanceof Byte) {
            statementBinder.bindLong(index, ((Byte) arg).byteValue());
        } else if (arg instanceof String) {
            statementBinder.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            // Booleans bind as the long 1 or 0.
            statementBinder.bindLong(index, ((Boolean) arg).booleanValue() ? 1 : 0);
        } else {
            // Any other type, such as a Character or a Date, throws IllegalArgumentException
            // naming the value and its 1-based index.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindArguments(StatementBinder statementBinder, Object[] args) {
        // A null array binds nothing; the query then runs without parameters.
        if (args != null) {
            int length = args.length;
            int i = 0;
            while (i < length) {
                bindArgument(statementBinder, i, args[i]);
                i++;
            }
        }
    }

    @Override
    public void bindTo(StatementBinder statementBinder) {
        bindArguments(statementBinder, this.bindArgs);
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    public BindableQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    public BindableQuery(String sql) {
        this(sql, null);
    }
}
