/*
 * Range helpers.
 */
package unnamed;

public final class Ranges {
    /**
     * value, raised to min or lowered to max when it lies outside min..max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
