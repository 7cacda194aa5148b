/*
 * A request waiting for its answer: its payload (the ImageOptions of an image request) and the
 * result to answer.
 */
package unnamed;

public final class PendingRequest {
    public final Object payload;
    public final MethodResult result;

    public PendingRequest(Object payload, MethodResult result) {
        this.payload = payload;
        this.result = result;
    }
}
