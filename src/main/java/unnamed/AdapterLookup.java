/*
 * Looks up a ClassAdapter by class, with a separate presence check.
 */
package unnamed;

public interface AdapterLookup {
    ClassAdapter getAdapter(Class cls);

    boolean hasAdapter(Class cls);
}
