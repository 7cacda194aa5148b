/*
 * A Container key: a type, with the qualifier annotation that picks one binding of it.
 */
package unnamed;

public final class TypeKey {
    public final Class qualifier;
    public final Class type;

    public TypeKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }
}
