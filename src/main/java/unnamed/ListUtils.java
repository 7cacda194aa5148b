/*
 * List helpers.
 */
package unnamed;

import java.util.List;

public final class ListUtils {
    /**
     * The last element, or null when the list is empty.
     */
    public static Object last(List list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
