/*
 * Gives the object bound to a key; handed in by the caller.
 */
package unnamed;

public interface Container {
    Object resolve(TypeKey key);
}
