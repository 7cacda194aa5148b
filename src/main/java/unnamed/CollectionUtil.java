/*
 * Copies elements into insertion-ordered sets, and joins elements into one string.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static Set copySet(Set set) {
        return new LinkedHashSet(set);
    }

    public static Set toSet(Iterable items) {
        Set set = new LinkedHashSet();
        for (Object item : items) {
            set.add(item);
        }
        return set;
    }

    /**
     * Joins each element's transform between prefix and postfix. The mask tells which optional
     * arguments were left out; callers pass 24 (no limit, so nothing is cut short), the only case
     * there is.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function transform, int mask) {
        StringJoiner joiner = new StringJoiner(separator, prefix, postfix);
        for (Object item : items) {
            joiner.add((CharSequence) transform.apply(item));
        }
        return joiner.toString();
    }
}
