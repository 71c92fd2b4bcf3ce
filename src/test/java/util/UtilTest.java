/*
 * Plain JUnit tests for ArrayUtils, ImmutableCollections and IoUtils, covering null inputs,
 * duplicates, 300-entry inputs, mismatched lengths, immutability and when streams get closed.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class UtilTest {

    @Test
    public void arrayUtilsFindElementsByValue() {
        assertTrue(ArrayUtils.contains(new int[]{3, 5}, 5));
        assertFalse(ArrayUtils.contains(new int[]{3, 5}, 4));
        assertFalse(ArrayUtils.contains(null, 4));
        // new String makes an equal but distinct object, so the match must use equals rather than
        // identity.
        assertTrue(ArrayUtils.containsElement(new String[]{"a", new String("bc")}, "bc"));
        assertTrue(ArrayUtils.containsElement(new String[]{"a", null}, null));
        assertFalse(ArrayUtils.containsElement(new String[]{"a"}, "b"));
        assertFalse(ArrayUtils.containsElement(null, "a"));
    }

    @Test
    public void immutableMapsHoldTheirPairs() {
        // Arguments alternate key and value; the repeated key a keeps its later value 3.
        assertEquals(Map.of("a", 3, "b", 2), ImmutableCollections.of("a", 1, "b", 2, "a", 3));
        assertEquals(Collections.emptyMap(), ImmutableCollections.ofArrays(new String[0], new Integer[0]));
        assertEquals(Map.of("a", 1), ImmutableCollections.ofArrays(new String[]{"a"}, new Integer[]{1}));
        Integer[] large = new Integer[300];
        for (int i = 0; i < large.length; i++) {
            large[i] = i;
        }
        Map<Integer, Integer> big = ImmutableCollections.ofArrays(large, large);
        assertEquals(300, big.size());
        assertEquals(Integer.valueOf(299), big.get(299));
        try {
            // One key against no values must be rejected.
            ImmutableCollections.ofArrays(new String[]{"a"}, new Integer[0]);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void immutableSetsCollapseRepeats() {
        assertEquals(Set.of("a", "b"), ImmutableCollections.setOf("a", "b", "a"));
        String[] letters = {"a", "b", "c", "d", "e", "a"};
        // n runs to letters.length inclusive, so prefixes from empty to the full array are
        // checked, the last with a repeated a giving five elements.
        for (int n = 0; n <= letters.length; n++) {
            String[] part = Arrays.copyOf(letters, n);
            assertEquals(new HashSet<>(Arrays.asList(part)), ImmutableCollections.setOfArray(part));
        }
        Integer[] large = new Integer[300];
        for (int i = 0; i < large.length; i++) {
            // i % 290 gives 0 to 289 and then 0 to 9 again, so 300 inputs hold 290 distinct
            // values.
            large[i] = i % 290;
        }
        assertEquals(290, ImmutableCollections.setOfArray(large).size());
        try {
            ImmutableCollections.setOfArray(letters).add("z");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void ioUtilsCopyReadAndClose() throws IOException {
        byte[] data = new byte[3000];
        // The first 1000 bytes stay zero and the rest are 7, so a lost or shifted chunk would fail
        // the comparison.
        Arrays.fill(data, 1000, 3000, (byte) 7);
        boolean[] closed = new boolean[2];
        ByteArrayInputStream in = new ByteArrayInputStream(data) {
            @Override public void close() { closed[0] = true; }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override public void close() { closed[1] = true; }
        };
        assertEquals(3000, IoUtils.copy(in, out));
        assertArrayEquals(data, out.toByteArray());
        // copy must leave both streams open; the overridden close methods record any call.
        assertFalse(closed[0] || closed[1]);
        // reset rewinds to the mark, which starts at 0, so the same 3000 bytes are read again.
        in.reset();
        assertArrayEquals(data, IoUtils.readBytes(in, true));
        assertTrue(closed[0]);
        // closeQuietly must accept null and swallow the IOException thrown by close; the test
        // fails if either escapes.
        IoUtils.closeQuietly(null);
        IoUtils.closeQuietly((Closeable) () -> { throw new IOException("x"); });
    }
}
