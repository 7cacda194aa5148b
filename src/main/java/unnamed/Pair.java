/*
 * Two values carried together: a key and its value, or an upload's accepted ids and route flag.
 */
package unnamed;

public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
