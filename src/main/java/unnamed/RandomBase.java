/*
 * Adapts a java.util.Random supplied by a subclass to BitRandom, using one nextInt() draw per
 * result.
 */
package unnamed;

import java.util.Random;

public abstract class RandomBase extends BitRandom {
    public abstract Random getRandom();

    public RandomBase() {
        super(0);
    }

    /**
     * Keeps the top bitCount bits. For bitCount 8, the shift is 24 and the mask is -1, giving
     * 0..255. For bitCount 0, the mask is 0, so the result is 0.
     */
    @Override
    public final int nextBits(int bitCount) {
        return (getRandom().nextInt() >>> (32 - bitCount)) & ((-bitCount) >> 31);
    }

    @Override
    public final int nextInt() {
        return getRandom().nextInt();
    }
}
