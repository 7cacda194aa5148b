/*
 * Makes an object from a payload.
 */
package unnamed;

public interface PayloadHandler {
    Object createFromPayload(PayloadSource payload);
}
