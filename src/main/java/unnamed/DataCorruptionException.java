/*
 * Stored preferences that cannot be read back.
 */
package unnamed;

public final class DataCorruptionException extends RuntimeException {
    public DataCorruptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
