/*
 * A source of random ints: nextBits gives the top bits of one draw, nextInt a whole draw.
 */
package unnamed;

public abstract class BitRandom {
    // Subclasses pass 0; nothing reads the value.
    public BitRandom(int unused) {
    }

    public abstract int nextBits(int bitCount);

    public abstract int nextInt();
}
