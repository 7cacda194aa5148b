/*
 * The size of an Iterable when it is a Collection, else 10 as a guess.
 */
package unnamed;

import java.util.Collection;

public final class IterableUtil {
    private IterableUtil() {
    }

    public static int collectionSizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
