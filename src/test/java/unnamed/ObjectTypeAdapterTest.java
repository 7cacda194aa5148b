/*
 * Checks the Object adapter that Gson returns. Reading builds maps in key order, lists, doubles,
 * booleans, nulls and strings, and handles 100000 nested arrays without deep recursion. Writing
 * goes through the adapter for each value's runtime type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class ObjectTypeAdapterTest {
    private final TypeAdapter adapter = new Gson().getAdapter(new TypeToken<>(Object.class));

    private Object read(String json) throws Exception {
        return adapter.read(new JsonReader(new StringReader(json)));
    }

    private String write(Object value) throws Exception {
        StringWriter s = new StringWriter();
        adapter.write(new JsonWriter(s), value);
        return s.toString();
    }

    @Test
    public void readsNestedJsonInOrderWithoutRecursion() throws Exception {
        Map<?, ?> m = (Map<?, ?>) read("{\"z\":[{\"b\":\"s\",\"a\":2},true,null],\"y\":{}}");
        assertEquals("{z=[{b=s, a=2.0}, true, null], y={}}", m.toString());
        assertEquals(Boolean.TRUE, ((List<?>) m.get("z")).get(1));
        assertEquals("x", read("\"x\""));

        // 100000 nested arrays; the innermost one is empty and ends the loop, so 99999 levels are
        // counted.
        Object d = read("[".repeat(100000) + "]".repeat(100000));
        int depth = 0;
        for (; !((List<?>) d).isEmpty(); depth++) {
            d = ((List<?>) d).get(0);
        }
        assertEquals(99999, depth);
    }

    @Test
    public void writesThroughGsonAdapters() throws Exception {
        OrderedMap<String, Object> m = new OrderedMap<>(true);
        m.put("b", Arrays.asList(1, "x", null));
        m.put("a", true);
        assertEquals("{\"b\":[1,\"x\",null],\"a\":true}", write(m));
        assertTrue(adapter instanceof ObjectTypeAdapter);
        // A plain Object writes as an empty JSON object.
        assertEquals("{}", write(new Object()));
        assertEquals("null", write(null));
    }
}
