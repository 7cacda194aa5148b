/*
 * A handler told when a job is cancelled, with the cause.
 */
package unnamed;

public abstract class CancelHandlerBase {
    public abstract boolean isOnce();

    public abstract void invoke(Throwable cause);
}
