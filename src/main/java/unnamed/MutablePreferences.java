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
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MutablePreferences {
    public final LinkedHashMap map;
    public final FrozenState flag;

    public MutablePreferences(LinkedHashMap linkedHashMap, boolean z) {
        this.map = linkedHashMap;
        this.flag = new FrozenState(z);
    }

    /**
     * The snapshot map is sized from the entry count but never below 16; for example, 3 entries
     * still get capacity 16. Only byte[] values are cloned, because sets were already stored
     * unmodifiable.
     */
    public final Map asMap() {
        Iterable iterableEntrySet = this.map.entrySet();
        int iCoerceAtLeast = MapUtil.coerceAtLeast(IterableUtil.collectionSizeOrDefault(iterableEntrySet));
        if (iCoerceAtLeast < 16) {
            iCoerceAtLeast = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(iCoerceAtLeast);
        Iterator it = iterableEntrySet.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            Pair pair = value instanceof byte[] ? new Pair(entry.getKey(), Arrays.copyOf((byte[]) value, ((byte[]) value).length)) : new Pair(entry.getKey(), entry.getValue());
            linkedHashMap.put(pair.first, pair.second);
        }
        Map mapUnmodifiableMap = Collections.unmodifiableMap(linkedHashMap);
        mapUnmodifiableMap.getClass();
        return mapUnmodifiableMap;
    }

    /**
     * Only logs; the mutation that follows still happens.
     */
    public final void warnIfFrozen() {
        if (((AtomicBoolean) this.flag.frozen).get()) {
            Logger.warn("Do mutate preferences once returned to DataStore.");
        }
    }

    public final void set(PreferencesKey preferencesKey, Object obj) {
        preferencesKey.getClass();
        put(preferencesKey, obj);
    }

    /**
     * A null value removes the key, so put never stores null, which hashCode relies on when it
     * calls value.hashCode(). Sets are copied and wrapped read-only, and all other values are
     * stored as given.
     */
    public final void put(PreferencesKey preferencesKey, Object obj) {
        preferencesKey.getClass();
        warnIfFrozen();
        LinkedHashMap linkedHashMap = this.map;
        if (obj == null) {
            warnIfFrozen();
            linkedHashMap.remove(preferencesKey);
            return;
        }
        if (obj instanceof Set) {
            Set set3 = Collections.unmodifiableSet(CollectionUtil.copySet((Set) obj));
            set3.getClass();
            linkedHashMap.put(preferencesKey, set3);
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
            Object two = linkedHashMap2.get(entry.getKey());
            if (two != null) {
                Object key = entry.getValue();
                if (key instanceof byte[]) {
                    if (!(two instanceof byte[]) || !Arrays.equals((byte[]) key, (byte[]) two)) {
                        return false;
                    }
                } else if (!Equality.areEqual(key, two)) {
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
        int iHashCode = 0;
        for (Object obj : this.map.entrySet()) {
            Object value = ((Map.Entry) obj).getValue();
            iHashCode += value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
        }
        return iHashCode;
    }

    @Override
    public final String toString() {
        return CollectionUtil.joinToString(this.map.entrySet(), ",\n", "{\n", "\n}", Transforms.ENTRY_FORMATTER, 24);
    }

    public MutablePreferences(boolean z) {
        this(new LinkedHashMap(), z);
    }
}
