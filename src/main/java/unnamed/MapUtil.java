/*
 * The HashMap capacity that holds n entries without resizing at the default load factor of 0.75.
 */
package unnamed;

public final class MapUtil {
    private MapUtil() {
    }

    public static int coerceAtLeast(int n) {
        if (n < 3) {
            return n + 1;
        }
        return n < (1 << 30) ? (int) (n / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
