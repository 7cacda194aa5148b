/*
 * Codes for Gson's JsonToken values: a code is the token's ordinal + 1.
 */
package unnamed;

import com.google.gson.stream.JsonToken;

public final class TokenTypes {
    private TokenTypes() {
    }

    public static int ordinal(int code) {
        return code - 1;
    }

    public static String name(int code) {
        return JsonToken.values()[code - 1].name();
    }

    public static int[] values(int count) {
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
