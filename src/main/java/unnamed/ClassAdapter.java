/*
 * The adapter that AdapterLookup finds for a class; only passed around.
 */
package unnamed;

public final class ClassAdapter {
}
