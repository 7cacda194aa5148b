/*
 * Thrown by Uploader when the server rejects the credentials (HTTP 401 or 403).
 */
package unnamed;

public final class TransientException extends Exception {

    public TransientException(String message) {
        super(message);
    }
}
