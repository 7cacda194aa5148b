/*
 * Round-trips MutablePreferences through the writePreferences and readPreferences pair in
 * JsonMessageCodec, checks that bad bytes and unsupported values fail, and tests the store's
 * copying, equality, text form and frozen behavior.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private static PreferencesKey k(String name) {
        return new PreferencesKey(name);
    }

    private static MutablePreferences store(Object... namesAndValues) {
        // False makes an unfrozen store, so the puts in the helper apply without a warning.
        MutablePreferences p = new MutablePreferences(false);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            p.put(k((String) namesAndValues[i]), namesAndValues[i + 1]);
        }
        return p;
    }

    private static byte[] write(MutablePreferences p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonMessageCodec.writePreferences(p, out::write);
        return out.toByteArray();
    }

    private static MutablePreferences read(byte[] bytes) throws IOException {
        // readPreferences takes a FileInputStream, so the bytes go through a temp file that is
        // deleted on exit.
        File f = File.createTempFile("prefs", ".pb");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        try (FileInputStream in = new FileInputStream(f)) {
            return JsonMessageCodec.readPreferences(in);
        }
    }

    @Test
    public void everyTypeRoundTripsInTheWireFormat() throws Exception {
        // The 5000-byte array has only its last byte set; it round-trips along with an empty array
        // and each scalar, string and set type.
        byte[] big = new byte[5000];
        big[4999] = 7;
        MutablePreferences p = store("b", true, "f", 1.5f, "d", 2.5, "i", -3, "l", 1L << 40, "s", "é",
                "set", Set.of("x", "y"), "big", big, "none", new byte[0]);
        MutablePreferences r = read(write(p));
        assertEquals(p, r);
        // The store that readPreferences returns is frozen.
        assertTrue(r.flag.frozen.get());

        assertArrayEquals(new byte[] {10, 8, 10, 1, 'a', 18, 3, 42, 1, 'b'}, write(store("a", "b")));
        // An empty store writes zero bytes.
        assertEquals(0, write(store()).length);
    }

    @Test
    public void badBytesAndUnsupportedValuesFail() throws Exception {
        assertThrows(DataCorruptionException.class, () -> read("not a proto".getBytes()));
        // Text that is not in the format, and an entry cut short, both fail as data corruption.
        assertThrows(DataCorruptionException.class, () -> read(new byte[] {10, 3, 10, 1, 'a'}));

        MutablePreferences p = store("a", 1, "b", new Object());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The unsupported value fails with IllegalStateException, and no bytes are written even
        // for the valid entry "a".
        assertThrows(IllegalStateException.class, () -> JsonMessageCodec.writePreferences(p, out::write));
        assertEquals(0, out.size());
    }

    @Test
    public void storeCopiesValuesComparesBytesByContentAndWarnsWhenFrozen() {
        Set<String> set = new HashSet<>(List.of("x"));
        byte[] bytes = {1, 2};
        MutablePreferences p = store("s", set, "b", bytes, "i", 1);
        // Changing the source set and array after the puts leaves the store unchanged, putting
        // null removes "i", and writing into a byte array from asMap does not alter the store,
        // which is why p still equals q. The map from asMap cannot be cleared.
        set.add("y");
        bytes[0] = 9;
        p.put(k("i"), null);
        Map<?, ?> m = p.asMap();
        ((byte[]) m.get(k("b")))[1] = 9;
        assertThrows(UnsupportedOperationException.class, () -> m.clear());

        MutablePreferences q = store("b", new byte[] {1, 2}, "s", Set.of("x"));
        assertEquals(q, p);
        assertEquals(q.hashCode(), p.hashCode());
        q.put(k("b"), new byte[] {1, 3});
        assertNotEquals(q, p);
        // Entries print one per line as "key = value", indented, inside braces.
        assertEquals("{\n  a = 1,\n  b = x\n}", store("a", 1, "b", "x").toString());

        MutablePreferences frozen = new MutablePreferences(true);
        // A put on a frozen store still takes effect, but logs a warning under the "Localy" tag.
        frozen.put(k("a"), 1);
        assertEquals(Map.of(k("a"), 1), frozen.asMap());
        assertEquals("Do mutate preferences once returned to DataStore.",
                ShadowLog.getLogsForTag("Localy").get(0).msg);
    }
}
