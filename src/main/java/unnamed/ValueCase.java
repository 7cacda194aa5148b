/*
 * The cases of a preference value: codes 1 to 8 in field order, 9 when no value is set. The
 * ordinal of a case is its code minus one.
 */
package unnamed;

public final class ValueCase {
    private ValueCase() {
    }

    public static int ordinalOf(int code) {
        return code - 1;
    }
}
