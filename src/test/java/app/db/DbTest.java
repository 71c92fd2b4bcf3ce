/*
 * Robolectric tests for RecordInserter and PooledQuery. The first writes rows through
 * RecordInserter into an in-memory note table and reads them back. The others drive PooledQuery's
 * static pool directly, clearing it first because its state outlives each test, and check bound
 * values by replaying them into a proxy that records every call.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.query.StatementBinder;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Every StatementBinder call is logged as the method name plus its arguments, with arrays
     * expanded, so a byte[] holding 9 reads [9].
     */
    private final StatementBinder recorder = (StatementBinder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{StatementBinder.class}, (proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args)));

    /**
     * Minimal database. The helper is given no name, so SQLite keeps it in memory, and version 1
     * makes onCreate build the note table.
     */
    private static class Notes extends RoomDatabase {
        final SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(RuntimeEnvironment.getApplication()).callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY, text TEXT)");
                    }

                    @Override public void onUpgrade(SupportSQLiteDatabase db, int from, int to) {
                    }
                }).build());

        @Override protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
            return helper;
        }

        @Override protected InvalidationTracker createInvalidationTracker() {
            return new InvalidationTracker(this);
        }

        @Override public void clearAllTables() {
        }

        /**
         * Room normally hands out the helper it set up during configuration, which this test never
         * performs, so the helper is returned directly.
         */
        @Override public SupportSQLiteOpenHelper getOpenHelper() {
            return helper;
        }
    }

    @Test
    public void recordInserterInsertsRowsAndReleasesItsStatement() throws Exception {
        Notes notes = new Notes();
        RecordInserter<String> inserter = new RecordInserter<String>(notes) {
            @Override protected String createQuery() {
                return "INSERT INTO note (text) VALUES (?)";
            }

            @Override protected void bind(SupportSQLiteStatement stmt, String text) {
                stmt.bindString(1, text);
            }
        };
        // The calls run on another thread; get() waits for them and rethrows any failure, wrapped
        // in an ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> {
            inserter.insert("a");
            SupportSQLiteStatement shared = inserter.acquire();
            inserter.release(shared);
            try {
                // The null must raise NullPointerException; fail() throws AssertionError, which
                // the catch lets through.
                inserter.insert(null);
                fail();
            } catch (NullPointerException expected) {
            }
            // The statement taken before the failed insert is handed out again, which shows that
            // the failure still released it.
            assertSame(shared, inserter.acquire());
            inserter.insert("b");
            return null;
        }).get();
        try (Cursor cursor = notes.helper.getReadableDatabase().query("SELECT group_concat(id || text) FROM note")) {
            cursor.moveToFirst();
            // INTEGER PRIMARY KEY assigns ids 1 and 2, and group_concat joins each id||text with
            // commas, giving 1a,2b.
            assertEquals("1a,2b", cursor.getString(0));
        }
    }

    @Test
    public void pooledQueryBindsReplaysAndIsReused() {
        PooledQuery.pool.clear();
        PooledQuery query = PooledQuery.acquire("SELECT ?, ?, ?, ?, ?", 5);
        query.bindNull(1);
        query.bindLong(2, 7);
        query.bindDouble(3, 1.5);
        query.bindString(4, "s");
        query.bindBlob(5, new byte[]{9});
        assertEquals("SELECT ?, ?, ?, ?, ?", query.getSql());
        query.bindTo(recorder);
        assertEquals(List.of("bindNull[1]", "bindLong[2, 7]", "bindDouble[3, 1.5]", "bindString[4, s]", "bindBlob[5, [9]]"), calls);
        query.release();
        // The pooled instance with room for 5 serves a request for 2 and takes on the new SQL.
        PooledQuery reused = PooledQuery.acquire("SELECT ?, ?", 2);
        assertSame(query, reused);
        assertEquals("SELECT ?, ?", reused.getSql());
        calls.clear();
        reused.bindTo(recorder);
        // Only the first two bindings are replayed, and they still hold the values from the first
        // use.
        assertEquals(List.of("bindNull[1]", "bindLong[2, 7]"), calls);
        reused.release();
        // A capacity of 6 exceeds the pooled 5, so a new instance is made; the pool still holds
        // only the one released query.
        assertNotSame(reused, PooledQuery.acquire("SELECT ?", 6));
        assertEquals(1, PooledQuery.pool.size());
    }

    @Test
    public void pooledQueryPoolDropsTheLargestPastItsLimit() {
        PooledQuery.pool.clear();
        for (int capacity = 1; capacity <= 16; capacity++) {
            PooledQuery.acquire("SELECT 1", capacity).release();
            // Each new capacity is larger than anything pooled, so every acquire creates a query
            // and every release adds one. Sizes run from 1 to 15, and the sixteenth release trims
            // the pool to 10.
            assertEquals(capacity < 16 ? capacity : 10, PooledQuery.pool.size());
        }
        // Keys are capacities in sorted order; the trim kept 1 to 10 and dropped 11 to 16.
        assertEquals(Integer.valueOf(10), PooledQuery.pool.lastKey());
    }
}
