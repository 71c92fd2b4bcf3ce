/*
 * Builds read-only maps and sets from fixed arguments or arrays. Zero or one entry returns the
 * JDK's shared empty or singleton instances; larger inputs fill a fresh backing collection that is
 * then wrapped unmodifiable. The newMap and newSet helpers pick the backing type by size: compact
 * androidx ArrayMap or ArraySet up to a threshold, hashed collections above it.
 */
package util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ImmutableCollections {

    /**
     * Keys are put in argument order, so a repeated key keeps its last value and the map holds
     * fewer than three entries; for example of(a,1,a,2,b,3) yields {a=2, b=3}.
     */
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map<K, V> m = newMap(3, /* ordered= */ false);
        m.put(k1, v1);
        m.put(k2, v2);
        m.put(k3, v3);
        return Collections.unmodifiableMap(m);
    }

    public static <K, V> Map<K, V> ofArrays(K[] keys, V[] values) {
        int keysLength = keys.length;
        int valuesLength = values.length;
        if (keysLength != valuesLength) {
            throw new IllegalArgumentException(
                    "Key and values array lengths not equal: " + keysLength + " != " + valuesLength);
        }
        // Sizes zero and one skip allocation by returning the JDK's immutable empty and singleton
        // maps. Both arrays must be non-null, since their lengths are read before anything else.
        switch (keysLength) {
            case 0:
                return Collections.emptyMap();
            case 1:
                return Collections.singletonMap(keys[0], values[0]);
            default:
                Map<K, V> m = newMap(keysLength, /* ordered= */ false);
                for (int i = 0; i < keys.length; i++) {
                    m.put(keys[i], values[i]);
                }
                return Collections.unmodifiableMap(m);
        }
    }

    @Deprecated
    public static <T> Set<T> setOf(T e1, T e2, T e3) {
        Set<T> s = newSet(3, /* ordered= */ false);
        s.add(e1);
        s.add(e2);
        s.add(e3);
        return Collections.unmodifiableSet(s);
    }

    @Deprecated
    public static <T> Set<T> setOfArray(T... elements) {
        // Duplicate elements collapse, so setOfArray(x, x) returns a one-element set even though
        // it goes through the size-two branch.
        int length = elements.length;
        switch (length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(elements[0]);
            case 2:
                {
                    T e1 = elements[0];
                    T e2 = elements[1];
                    Set<T> s = newSet(2, /* ordered= */ false);
                    s.add(e1);
                    s.add(e2);
                    return Collections.unmodifiableSet(s);
                }
            case 3:
                return setOf(elements[0], elements[1], elements[2]);
            case 4:
                {
                    T e1 = elements[0];
                    T e2 = elements[1];
                    T e3 = elements[2];
                    T e4 = elements[3];
                    Set<T> s = newSet(4, /* ordered= */ false);
                    s.add(e1);
                    s.add(e2);
                    s.add(e3);
                    s.add(e4);
                    return Collections.unmodifiableSet(s);
                }
            default:
                {
                    Set<T> s = newSet(length, /* ordered= */ false);
                    Collections.addAll(s, elements);
                    return Collections.unmodifiableSet(s);
                }
        }
    }

    /**
     * Up to 256 entries use ArrayMap; a larger size, say 300, gets a HashMap sized for 300 with
     * load factor 1.0.
     */
    private static <K, V> Map<K, V> newMap(int capacity, boolean ordered) {
        return capacity <= 256
                ? new ArrayMap<K, V>(capacity)
                : new HashMap<K, V>(capacity, 1.0f);
    }

    /**
     * With ordered false, as every caller here passes, the cutoff is 256 and the hashed fallback
     * uses load factor 1.0; ordered true would lower these to 128 and 0.75.
     */
    private static <T> Set<T> newSet(int capacity, boolean ordered) {
        return capacity <= (!ordered ? 256 : 128)
                ? new ArraySet<T>(capacity)
                : new HashSet<T>(capacity, !ordered ? 1.0f : 0.75f);
    }
}
