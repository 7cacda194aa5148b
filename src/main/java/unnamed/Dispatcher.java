/*
 * Qualifier for the Executor that runs background work.
 */
package unnamed;

public @interface Dispatcher {
}
