/*
 * Holds the request waiting for a media path. handlePath answers that request's result with the
 * path and clears it; with no request waiting it does nothing.
 */
package unnamed;

public final class MediaDelegate {
    public final Object lock = new Object();
    public PendingRequest pendingRequest;
    public final ImageResizer resizer;

    public MediaDelegate(ImageResizer resizer, PendingRequest pendingRequest) {
        this.resizer = resizer;
        this.pendingRequest = pendingRequest;
    }

    public void handlePath(String path) {
        PendingRequest request;
        synchronized (lock) {
            request = pendingRequest;
            pendingRequest = null;
        }
        if (request != null) {
            request.result.success(path);
        }
    }
}
