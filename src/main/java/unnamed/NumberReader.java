/*
 * Reads a JSON number with one of Gson's ToNumberPolicy values, numbered from 1 in declaration
 * order: 1 DOUBLE, 2 LAZILY_PARSED_NUMBER, 3 LONG_OR_DOUBLE, 4 BIG_DECIMAL.
 */
package unnamed;

import com.google.gson.ToNumberPolicy;
import java.io.IOException;

public final class NumberReader {
    private NumberReader() {
    }

    public static Number read(int policy, JsonReader reader) throws ReadException {
        try {
            return ToNumberPolicy.values()[policy - 1].readNumber(reader.in);
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }
}
