/*
 * The PreferenceMap message: map<string, Value> preferences = 1. Each map entry is written as a
 * nested message of key 1 and value 2, in insertion order.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a string-keyed map of PreferenceValue and encodes it as repeated map entries under field
 * 1. parseFrom reads a whole stream into a fresh message. getSerializedSize and writeTo both walk
 * the map in insertion order and rely on entrySize, so the length written before each entry
 * matches the bytes that follow.
 */
public final class PreferencesMessage implements ProtoMessage {
    /**
     * A duplicate key on parse replaces the value but keeps the key's first position in the order.
     */
    private final Map<String, PreferenceValue> preferences = new LinkedHashMap<>();

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferencesMessage());
    }

    /**
     * Returns the live map itself, so edits change what later size and write calls produce.
     */
    public static Map<String, PreferenceValue> mutablePreferencesMap(PreferencesMessage instance) {
        return instance.preferences;
    }

    public Map<String, PreferenceValue> getPreferencesMap() {
        return Collections.unmodifiableMap(preferences);
    }

    /**
     * Reads a whole message from the stream. A map entry without a key gets "", one without a
     * value gets a value with no case set; unknown fields are skipped. Malformed bytes and read
     * failures throw ProtoParseException.
     */
    public static PreferencesMessage parseFrom(InputStream stream) throws ProtoParseException {
        PreferencesMessage message = new PreferencesMessage();
        CodedInputStream input = CodedInputStream.newInstance(stream);
        try {
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                if (tag != 10) {
                    input.skipField(tag);
                    continue;
                }
                // Tag 10 is field 1, length-delimited; the limit keeps the entry loop below within
                // this entry's bytes.
                int limit = input.pushLimit(input.readRawVarint32());
                // Defaults are reset for each entry, so a missing key or value never inherits the
                // previous entry's.
                String name = "";
                PreferenceValue value = new PreferenceValue();
                for (int entryTag = input.readTag(); entryTag != 0; entryTag = input.readTag()) {
                    if (entryTag == 10) {
                        name = input.readStringRequireUtf8();
                    } else if (entryTag == 18) {
                        // Tag 18 is field 2; PreferenceValue.parse reads the value's own length
                        // prefix.
                        value = PreferenceValue.parse(input);
                    } else {
                        input.skipField(entryTag);
                    }
                }
                input.popLimit(limit);
                message.preferences.put(name, value);
            }
        } catch (IOException e) {
            // The protobuf library's parse errors are IOExceptions as well, so both kinds of
            // failure land here.
            throw new ProtoParseException(e);
        }
        return message;
    }

    private static int entrySize(Map.Entry<String, PreferenceValue> entry) {
        int valueSize = entry.getValue().getSerializedSize(null);
        // The key field is tag, length and UTF-8 bytes; the value field is one tag byte, a varint
        // length and the value body. Key "a" with a boolean value gives 3 + 1 + 1 + 2 = 7.
        return CodedOutputStream.computeStringSize(1, entry.getKey())
                + 1 + CodedOutputStream.computeUInt32SizeNoTag(valueSize) + valueSize;
    }

    @Override
    public int getSerializedSize(Object unused) {
        int size = 0;
        for (Map.Entry<String, PreferenceValue> entry : preferences.entrySet()) {
            int entrySize = entrySize(entry);
            // Each entry adds its own tag byte and length varint, so the 7-byte entry above makes
            // 1 + 1 + 7 = 9.
            size += 1 + CodedOutputStream.computeUInt32SizeNoTag(entrySize) + entrySize;
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        for (Map.Entry<String, PreferenceValue> entry : preferences.entrySet()) {
            output.writeVarint(10);
            // This prefix must equal the bytes that the key and writeMessage calls below emit,
            // which follow entrySize's layout.
            output.writeVarint(entrySize(entry));
            output.writeVarint(10);
            output.writeBytes(entry.getKey().getBytes(StandardCharsets.UTF_8));
            output.writeMessage(18, entry.getValue());
        }
    }
}
