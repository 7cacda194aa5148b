/*
 * Callback run with the cause of a cancellation.
 */
package unnamed;

public interface CancellationCallback {
    void onCancelled(Throwable cause);
}
