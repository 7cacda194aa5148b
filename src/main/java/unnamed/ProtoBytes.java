/*
 * An immutable copy of a bytes value.
 */
package unnamed;

import java.util.Arrays;

public final class ProtoBytes {
    final byte[] bytes;

    ProtoBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ProtoBytes copyFrom(byte[] bytes, int offset, int length) {
        return new ProtoBytes(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public int size() {
        return bytes.length;
    }

    /** Copies the first length bytes into target, from its start. */
    public void copyTo(byte[] target, int length) {
        System.arraycopy(bytes, 0, target, 0, length);
    }
}
