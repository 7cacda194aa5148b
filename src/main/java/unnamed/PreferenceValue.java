/*
 * The Value message of one preference: a oneof of boolean 1, float 2, integer 3 (int32), long 4
 * (int64), string 5, string_set 6, double 7 and bytes 8. getValueCase gives the set field's number,
 * or 9 when none is set.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Holds one preference value as a oneof: valueCase records which field is set (1 to 8, or 9 for
 * none) and value holds its boxed Java object. The static setters overwrite both together, so the
 * last one called wins. The getters cast value back and must match getValueCase. getSerializedSize
 * and writeTo switch on the same case, so the computed size matches the bytes written. parse
 * rebuilds an instance from a length-prefixed nested message, and PreferencesMessage uses it for
 * each map entry's value.
 */
public final class PreferenceValue implements ProtoMessage {
    /**
     * Starts at 9, the no-case marker, so a fresh instance sizes to 0 and writes nothing.
     */
    private int valueCase = 9;
    private Object value;

    public static MessageBuilder newBuilder() {
        return new MessageBuilder(new PreferenceValue());
    }

    /**
     * Sets case and value in one step, so the previous case's object is never left under a new
     * case number.
     */
    private static void set(PreferenceValue instance, int valueCase, Object value) {
        instance.valueCase = valueCase;
        instance.value = value;
    }

    public static void setBoolean(PreferenceValue instance, boolean value) {
        set(instance, 1, value);
    }

    public static void setFloat(PreferenceValue instance, float value) {
        set(instance, 2, value);
    }

    public static void setInteger(PreferenceValue instance, int value) {
        set(instance, 3, value);
    }

    public static void setLong(PreferenceValue instance, long value) {
        set(instance, 4, value);
    }

    public static void setString(PreferenceValue instance, String value) {
        set(instance, 5, value);
    }

    public static void setStringSet(PreferenceValue instance, PreferenceSet value) {
        set(instance, 6, value);
    }

    public static void setDouble(PreferenceValue instance, double value) {
        set(instance, 7, value);
    }

    public static void setBytes(PreferenceValue instance, ProtoBytes value) {
        set(instance, 8, value);
    }

    public int getValueCase() {
        return valueCase;
    }

    /**
     * Each getter casts value unchecked: one that does not match getValueCase throws
     * ClassCastException. When no case is set, getBoolean, getFloat, getInteger, getLong and
     * getDouble throw NullPointerException on unboxing.
     */
    public boolean getBoolean() {
        return (Boolean) value;
    }

    public float getFloat() {
        return (Float) value;
    }

    public int getInteger() {
        return (Integer) value;
    }

    public long getLong() {
        return (Long) value;
    }

    public String getString() {
        return (String) value;
    }

    public PreferenceSet getStringSet() {
        return (PreferenceSet) value;
    }

    public double getDouble() {
        return (Double) value;
    }

    public ProtoBytes getBytes() {
        return (ProtoBytes) value;
    }

    @Override
    public int getSerializedSize(Object unused) {
        // Each compute call counts its field's tag byte plus payload, matching the tags that
        // writeTo emits for the same case.
        switch (valueCase) {
            case 1:
                return CodedOutputStream.computeBoolSize(1, (Boolean) value);
            case 2:
                return CodedOutputStream.computeFloatSize(2, (Float) value);
            case 3:
                return CodedOutputStream.computeInt32Size(3, (Integer) value);
            case 4:
                return CodedOutputStream.computeInt64Size(4, (Long) value);
            case 5:
                return CodedOutputStream.computeStringSize(5, (String) value);
            case 6:
                // The nested set is sized as one tag byte for field 6, a varint length and its
                // body: a 3-byte set gives 1 + 1 + 3 = 5.
                int setSize = ((PreferenceSet) value).getSerializedSize(null);
                return 1 + CodedOutputStream.computeUInt32SizeNoTag(setSize) + setSize;
            case 7:
                return CodedOutputStream.computeDoubleSize(7, (Double) value);
            case 8:
                return CodedOutputStream.computeByteArraySize(8, ((ProtoBytes) value).bytes);
            default:
                return 0;
        }
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        // Each tag is the field number shifted left by 3, plus the wire type: 8 is field 1 varint,
        // 21 field 2 fixed32, 42 field 5 length-delimited, 57 field 7 fixed64 and 66 field 8
        // length-delimited.
        switch (valueCase) {
            case 1:
                output.writeVarint(8);
                output.writeVarint((Boolean) value ? 1 : 0);
                break;
            case 2:
                output.writeVarint(21);
                // Raw bits keep NaN bit patterns unchanged, and the float goes out as 4
                // little-endian bytes to suit wire type 5.
                output.writeLittleEndian(Float.floatToRawIntBits((Float) value), 4);
                break;
            case 3:
                output.writeVarint(24);
                output.writeVarint((Integer) value);
                break;
            case 4:
                output.writeVarint(32);
                output.writeVarint((Long) value);
                break;
            case 5:
                output.writeVarint(42);
                output.writeBytes(((String) value).getBytes(StandardCharsets.UTF_8));
                break;
            case 6:
                output.writeMessage(50, (PreferenceSet) value);
                break;
            case 7:
                output.writeVarint(57);
                output.writeLittleEndian(Double.doubleToRawLongBits((Double) value), 8);
                break;
            case 8:
                output.writeVarint(66);
                output.writeBytes(((ProtoBytes) value).bytes);
                break;
            default:
                break;
        }
    }

    /** Reads one length-prefixed Value; unknown fields are skipped, and the last case read wins. */
    static PreferenceValue parse(CodedInputStream input) throws IOException {
        PreferenceValue value = new PreferenceValue();
        // The value arrives with its length prefix still unread. Pushing that length as a limit
        // makes readTag return 0 at the end of this message instead of reading on into the
        // enclosing entry.
        int limit = input.pushLimit(input.readRawVarint32());
        for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
            switch (tag) {
                case 8:
                    setBoolean(value, input.readBool());
                    break;
                case 21:
                    setFloat(value, input.readFloat());
                    break;
                case 24:
                    setInteger(value, input.readInt32());
                    break;
                case 32:
                    setLong(value, input.readInt64());
                    break;
                case 42:
                    setString(value, input.readStringRequireUtf8());
                    break;
                case 50:
                    setStringSet(value, PreferenceSet.parse(input));
                    break;
                case 57:
                    setDouble(value, input.readDouble());
                    break;
                case 66:
                    setBytes(value, new ProtoBytes(input.readByteArray()));
                    break;
                default:
                    // Fields of other numbers are skipped by their wire type, so they do not stop
                    // the parse.
                    input.skipField(tag);
            }
        }
        // Restores the outer limit that pushLimit returned; without it the caller's loop would
        // also stop at this message's end.
        input.popLimit(limit);
        return value;
    }
}
