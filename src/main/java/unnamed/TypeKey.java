/*
 * A Container key: a type, with the qualifier annotation that picks one binding of it. Two keys
 * with the same qualifier and type are equal, so a container can keep its bindings in a map.
 */
package unnamed;

import java.util.Objects;

public final class TypeKey {
    public final Class qualifier;
    public final Class type;

    public TypeKey(Class qualifier, Class type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TypeKey && ((TypeKey) other).qualifier == qualifier && ((TypeKey) other).type == type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }
}
