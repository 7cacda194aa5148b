/*
 * Array helpers.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayHelpers {
    public static List<Object> toList(Object[] array) {
        return Arrays.asList(array);
    }
}
