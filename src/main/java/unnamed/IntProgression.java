/*
 * The ints from first toward last, step apart.
 */
package unnamed;

public final class IntProgression {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }
}
