/*
 * Formats a preference entry as one indented "name = value" line.
 */
package unnamed;

import java.util.Map;
import java.util.function.Function;

public final class Transforms {
    public static final Function<Map.Entry, String> ENTRY_FORMATTER =
            entry -> "  " + entry.getKey() + " = " + entry.getValue();

    private Transforms() {
    }
}
