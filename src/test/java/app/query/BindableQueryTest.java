/*
 * Checks how BindableQuery hands its arguments to a StatementBinder, using a dynamic proxy that
 * records every call.
 */
package app.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BindableQueryTest {

    private final List<String> calls = new ArrayList<>();
    /**
     * Each binder call is logged as its method name plus deepToString of its arguments, so a blob
     * shows its bytes.
     */
    private final StatementBinder recorder = (StatementBinder) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{StatementBinder.class}, (proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args)));

    @Test
    public void bindToBindsEachArgumentAtItsPosition() {
        BindableQuery query = new BindableQuery("SELECT * FROM t WHERE a = ? AND b = ?", new Object[]{"x", 2});
        query.bindTo(recorder);
        // Positions are 1-based: the first argument goes to index 1.
        assertEquals(Arrays.asList("bindString[1, x]", "bindLong[2, 2]"), calls);
        calls.clear();
        new BindableQuery("SELECT 1").bindTo(recorder);
        assertEquals(0, calls.size());
    }

    @Test
    public void bindArgumentsMapsEachTypeAndRefusesOthers() {
        BindableQuery.bindArguments(recorder, new Object[]{null, new byte[]{9}, 1.5f, 2.5, 3L, (short) 5, (byte) 6, true, false});
        assertEquals(Arrays.asList("bindNull[1]", "bindBlob[2, [9]]", "bindDouble[3, 1.5]", "bindDouble[4, 2.5]",
                "bindLong[5, 3]", "bindLong[6, 5]", "bindLong[7, 6]", "bindLong[8, 1]", "bindLong[9, 0]"), calls);
        calls.clear();
        try {
            BindableQuery.bindArguments(recorder, new Object[]{"a", 'c'});
            fail();
        } catch (IllegalArgumentException expected) {
            // The String at index 1 was already bound when the Character is refused, so earlier
            // bindings stay in place.
            assertEquals(Arrays.asList("bindString[1, a]"), calls);
        }
    }
}
