/*
 * An immutable key made of owner, kind and label. equals compares all three through
 * Equality.areEqual, and the hash is computed once from the same three fields.
 */
package unnamed;

import java.util.Arrays;

public final class CacheKey {
    public final Owner owner;
    public final Kind kind;
    public final String label;
    public final int hash;

    public CacheKey(Owner owner, Kind kind, String str) {
        this.owner = owner;
        this.kind = kind;
        this.label = str;
        // Caching the hash is sound because all three fields are final and hashing covers the
        // fields equals compares.
        this.hash = Arrays.hashCode(new Object[]{owner, kind, str});
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) obj;
        if (Equality.areEqual(this.owner, cacheKey.owner) && Equality.areEqual(this.kind, cacheKey.kind)) {
            if (Equality.areEqual(this.label, cacheKey.label)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
