/*
 * The StringSet message of a string set preference: repeated string strings = 1.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class PreferenceSet implements ProtoMessage {
    private final ProtoList strings = new ProtoList();

    /**
     * The builder wraps a fresh empty set: fill it with addAllStrings, then build.
     */
    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceSet());
    }

    /** Each element is cast to String, so a set holding anything else fails here. */
    public static void addAllStrings(PreferenceSet instance, Set values) {
        for (Object value : values) {
            instance.strings.add((String) value);
        }
    }

    public ProtoList getStringsList() {
        return strings;
    }

    @Override
    public int getSerializedSize(Object unused) {
        int size = 0;
        for (String string : strings) {
            // Each string costs a tag byte, a length varint and its UTF-8 bytes, so "abc" costs 1
            // + 1 + 3 = 5. This must match writeTo byte for byte, since CodedOutput.writeMessage
            // writes it as the length prefix.
            size += CodedOutputStream.computeStringSize(1, string);
        }
        return size;
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        for (String string : strings) {
            // Tag 10 is field 1, length-delimited: (1 << 3) | 2.
            output.writeVarint(10);
            output.writeBytes(string.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads one length-prefixed StringSet; unknown fields are skipped. */
    static PreferenceSet parse(CodedInputStream input) throws IOException {
        PreferenceSet set = new PreferenceSet();
        // The limit makes readTag return 0 at the message's end, and popLimit then restores the
        // enclosing limit.
        int limit = input.pushLimit(input.readRawVarint32());
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            if (tag == 10) {
                // readStringRequireUtf8 rejects bytes that are not valid UTF-8 with an exception.
                set.strings.add(input.readStringRequireUtf8());
            } else {
                input.skipField(tag);
            }
        }
        input.popLimit(limit);
        return set;
    }
}
