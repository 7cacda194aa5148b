/*
 * Holds preference values keyed by PreferencesKey in an insertion-ordered map and copies data in
 * and out so callers cannot alter stored values. put stores copies of sets and byte arrays, and
 * asMap returns an unmodifiable snapshot with the arrays copied again. Once the shared frozen flag
 * is set, writes only log a warning and still go through. Equality and hashing compare byte arrays
 * by content.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class MutablePreferences {
    public final LinkedHashMap map;
    public final FrozenState flag;

    public MutablePreferences(LinkedHashMap linkedHashMap, boolean frozen) {
        this.map = linkedHashMap;
        this.flag = new FrozenState(frozen);
    }

    /**
     * The snapshot map is sized from the entry count but never below 16; for example, 3 entries
     * still get capacity 16. Only byte[] values are cloned, because sets were already stored
     * unmodifiable.
     */
    public final Map asMap() {
        Iterable iterableEntrySet = this.map.entrySet();
        int capacity = MapUtil.coerceAtLeast(IterableUtil.collectionSizeOrDefault(iterableEntrySet));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        Iterator it = iterableEntrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            Pair pair = value instanceof byte[] ? new Pair(entry.getKey(), Arrays.copyOf((byte[]) value, ((byte[]) value).length)) : new Pair(entry.getKey(), entry.getValue());
            linkedHashMap.put(pair.first, pair.second);
        }
        return Collections.unmodifiableMap(linkedHashMap);
    }

    /**
     * Only logs; the mutation that follows still happens.
     */
    public final void warnIfFrozen() {
        if (this.flag.frozen.get()) {
            Logger.warn("Do mutate preferences once returned to DataStore.");
        }
    }

    public final void set(PreferencesKey preferencesKey, Object obj) {
        Objects.requireNonNull(preferencesKey);
        put(preferencesKey, obj);
    }

    /**
     * A null value removes the key, so put never stores null, which hashCode relies on when it
     * calls value.hashCode(). Sets are copied and wrapped read-only, and all other values are
     * stored as given.
     */
    public final void put(PreferencesKey preferencesKey, Object obj) {
        Objects.requireNonNull(preferencesKey);
        warnIfFrozen();
        LinkedHashMap linkedHashMap = this.map;
        if (obj == null) {
            warnIfFrozen();
            linkedHashMap.remove(preferencesKey);
            return;
        }
        if (obj instanceof Set) {
            linkedHashMap.put(preferencesKey, Collections.unmodifiableSet(CollectionUtil.copySet((Set) obj)));
            return;
        }
        if (obj instanceof byte[]) {
            linkedHashMap.put(preferencesKey, Arrays.copyOf((byte[]) obj, ((byte[]) obj).length));
            return;
        }
        linkedHashMap.put(preferencesKey, obj);
    }

    /**
     * Two instances are equal when they have the same size and every key maps to an equal value,
     * with byte arrays compared element by element. The frozen flag is ignored.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MutablePreferences)) {
            return false;
        }
        LinkedHashMap linkedHashMap = ((MutablePreferences) obj).map;
        LinkedHashMap linkedHashMap2 = this.map;
        if (linkedHashMap == linkedHashMap2) {
            return true;
        }
        if (linkedHashMap.size() != linkedHashMap2.size()) {
            return false;
        }
        if (linkedHashMap.isEmpty()) {
            return true;
        }
        for (Object item : linkedHashMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object ownValue = linkedHashMap2.get(entry.getKey());
            if (ownValue != null) {
                Object otherValue = entry.getValue();
                if (otherValue instanceof byte[]) {
                    if (!(ownValue instanceof byte[]) || !Arrays.equals((byte[]) otherValue, (byte[]) ownValue)) {
                        return false;
                    }
                } else if (!Equality.areEqual(otherValue, ownValue)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums only the value hashes and ignores keys, so map order does not matter. Byte arrays are
     * hashed by content, so content-equal instances hash alike.
     */
    @Override
    public final int hashCode() {
        int hash = 0;
        for (Object obj : this.map.entrySet()) {
            Object value = ((Map.Entry) obj).getValue();
            hash += value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
        }
        return hash;
    }

    @Override
    public final String toString() {
        return CollectionUtil.joinToString(this.map.entrySet(), ",\n", "{\n", "\n}", Transforms.ENTRY_FORMATTER, 24);
    }

    public MutablePreferences(boolean frozen) {
        this(new LinkedHashMap(), frozen);
    }
}
