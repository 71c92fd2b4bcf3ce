package util;

import com.google.android.gms.common.internal.Objects;

public final class ArrayUtils {

    /**
     * A null array counts as empty, so the result is false; otherwise every element is compared
     * with ==.
     */
    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int element : array) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the specified element is contained in the specified array based on the result
     * of {@link Objects#equal(Object, Object)} with each of the elements of the array.
     */
    public static <T> boolean containsElement(T[] array, T element) {
        // A null array is treated as empty, so nothing matches and the method returns false.
        int size = array != null ? array.length : 0;
        for (int i = 0; i < size; i++) {
            if (Objects.equal(array[i], element)) {
                return true;
            }
        }
        return false;
    }
}
