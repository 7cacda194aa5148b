/*
 * The default Scheduler that the tracking service hands to FusedClient.
 */
package unnamed;

public final class Schedulers {
    public static final Scheduler DEFAULT = new Scheduler();
}
