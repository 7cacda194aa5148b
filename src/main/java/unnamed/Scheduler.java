/*
 * The scheduler handed to FusedClient's constructor; nothing is scheduled through it.
 */
package unnamed;

public final class Scheduler {
}
