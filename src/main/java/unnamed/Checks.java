/*
 * Random choice over an IntProgression.
 */
package unnamed;

import java.util.concurrent.ThreadLocalRandom;

public final class Checks {
    /**
     * One of the progression's values, each equally likely; IllegalArgumentException when it holds
     * none.
     */
    public static int random(IntProgression progression) {
        long count = ((long) progression.last - progression.first) / progression.step + 1;
        if (count <= 0) {
            throw new IllegalArgumentException("Cannot get random in empty range: " + progression.first
                    + ".." + progression.last + " step " + progression.step);
        }
        return (int) (progression.first + progression.step * ThreadLocalRandom.current().nextLong(count));
    }
}
