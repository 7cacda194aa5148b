/*
 * The time source handed to FusedClient's constructor; SYSTEM is the one the service passes.
 */
package unnamed;

public final class TimeSource {
    public static final TimeSource SYSTEM = new TimeSource();
}
