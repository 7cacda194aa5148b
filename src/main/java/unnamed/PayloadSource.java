/*
 * Gives the payload a PayloadHandler builds from (a Bundle for notification data).
 */
package unnamed;

public interface PayloadSource {
    Object getPayload();
}
