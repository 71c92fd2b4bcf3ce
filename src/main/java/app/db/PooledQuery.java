/*
 * Reusable query object that records typed bind arguments by position and later replays them onto
 * another StatementBinder. Instances live in a static pool keyed by capacity. acquire takes the
 * smallest pooled instance that can hold the argument count, or builds a new one, and then sets
 * its SQL and count. Callers then bind values, call bindTo, and return the object with release.
 * Within this class every read and write of the pool happens under its lock, and prune keeps the
 * pool small.
 */
package app.db;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.query.SqlQuery;
import app.query.StatementBinder;

public class PooledQuery implements SqlQuery, StatementBinder {

    /**
     * Only one instance is kept per capacity, because a put under an existing key replaces the
     * instance already there.
     */
    static final TreeMap<Integer,PooledQuery> pool = new TreeMap<>();

    public static PooledQuery acquire(String sql, int argCount) {
        synchronized (pool) {
            // ceilingEntry gives the smallest capacity that is at least argCount. For example,
            // with pooled capacities 2 and 8 and argCount 3, the instance of capacity 8 is reused.
            Map.Entry<Integer,PooledQuery> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                // Removing the entry before handing it out keeps two callers from holding the same
                // instance.
                pool.remove(entry.getKey());
                PooledQuery pq = entry.getValue();
                pq.init(sql, argCount);
                return pq;
            }
        }
        PooledQuery pq = new PooledQuery(argCount);
        pq.init(sql, argCount);
        return pq;
    }

    /**
     * Must run under the pool lock. Above 15 entries it drops the largest capacities until 10
     * remain; for example, with 16 entries the loop runs 6 times and removes the 6 highest keys.
     */
    private static void prune() {
        if (pool.size() > 15) {
            Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            for (int i = pool.size() - 10; i-- > 0; ) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    final int capacity;

    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private PooledQuery(int capacity) {
        this.capacity = capacity;
        // Bind positions start at 1, so each array gets one extra slot, and index capacity is the
        // last usable position.
        final int count = capacity + 1;
        bindingTypes = new int[count];
        longArgs = new long[count];
        doubleArgs = new double[count];
        stringArgs = new String[count];
        blobArgs = new byte[count][];
    }

    /**
     * volatile, so getSql on another thread sees the SQL set by the latest init.
     */
    private volatile String sql;

    int argCount;

    /**
     * Holds one TYPE_* tag per position and says which value array holds the argument; a slot
     * still at 0 matches no case in bindTo, so nothing is bound there.
     */
    private final int[] bindingTypes;

    static final int TYPE_NULL = 1;
    static final int TYPE_LONG = 2;
    static final int TYPE_DOUBLE = 3;
    static final int TYPE_STRING = 4;
    static final int TYPE_BLOB = 5;

    @Override
    public String getSql() {
        return sql;
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    public void release() {
        synchronized (pool) {
            // The instance is filed under the capacity it was built with, not under its current
            // argCount.
            pool.put(capacity, this);
            prune();
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void bindTo(StatementBinder binder) {
        // Replays only positions 1..argCount and indexes the value arrays directly by position.
        for (int i = 1; i <= argCount; ++i) {
            switch (bindingTypes[i]) {
                case TYPE_NULL:
                    binder.bindNull(i);
                    break;
                case TYPE_DOUBLE:
                    binder.bindDouble(i, doubleArgs[i]);
                    break;
                case TYPE_LONG:
                    binder.bindLong(i, longArgs[i]);
                    break;
                case TYPE_STRING:
                    binder.bindString(i, stringArgs[i]);
                    break;
                case TYPE_BLOB:
                    binder.bindBlob(i, blobArgs[i]);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int pos) {
        bindingTypes[pos] = TYPE_NULL;
    }

    @Override
    public void bindLong(int pos, long value) {
        bindingTypes[pos] = TYPE_LONG;
        longArgs[pos] = value;
    }

    @Override
    public void bindDouble(int pos, double value) {
        bindingTypes[pos] = TYPE_DOUBLE;
        doubleArgs[pos] = value;
    }

    @Override
    public void bindString(int pos, String value) {
        bindingTypes[pos] = TYPE_STRING;
        stringArgs[pos] = value;
    }

    @Override
    public void bindBlob(int pos, byte[] value) {
        bindingTypes[pos] = TYPE_BLOB;
        blobArgs[pos] = value;
    }
}
