/*
 * An error envelope from the other side of a channel: its code, message and details.
 */
package unnamed;

public final class RemoteError extends RuntimeException {
    public final String code;
    public final Object details;

    public RemoteError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
