/*
 * Array helpers.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayHelpers {
    /**
     * The list is fixed-size and backed by the array, so set writes through.
     */
    public static <T> List<T> toList(T[] array) {
        return Arrays.asList(array);
    }
}
