/*
 * Provides a component, from a container or on its own.
 */
package unnamed;

public interface ComponentProvider {
    Object provide(Container container);

    Object get();
}
