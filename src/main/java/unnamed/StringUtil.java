/*
 * String helpers for the widget's fetch.
 */
package unnamed;

public final class StringUtil {
    /**
     * Drops every trailing occurrence of c: "api//" with '/' gives "api".
     */
    public static String trimTrailing(String s, char c) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) {
            end--;
        }
        return s.substring(0, end);
    }
}
