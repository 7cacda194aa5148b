/*
 * Bytes that are not a well-formed preferences message, or a stream that could not be read.
 */
package unnamed;

public final class ProtoParseException extends Exception {
    public ProtoParseException(Throwable cause) {
        super(cause);
    }
}
