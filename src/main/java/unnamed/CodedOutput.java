/*
 * Writes protobuf wire values (varints, little-endian fixed values, length-prefixed bytes and
 * messages) through a buffer of the given size into the caller's OutputSink. The buffer goes to
 * the sink whenever it is full and on flush.
 */
package unnamed;

import java.io.IOException;

public final class CodedOutput {
    private final OutputSink sink;
    private final byte[] buffer;
    /** The count of buffered bytes not yet handed to the sink. */
    public int position;

    public CodedOutput(OutputSink sink, int bufferSize) {
        this.sink = sink;
        this.buffer = new byte[bufferSize];
    }

    public void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
    }

    public void writeLittleEndian(long value, int byteCount) throws IOException {
        for (int i = 0; i < byteCount; i++) {
            writeByte((int) (value >>> 8 * i));
        }
    }

    public void writeBytes(byte[] bytes) throws IOException {
        writeVarint(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
    }

    public void writeMessage(int tag, ProtoMessage message) throws IOException {
        writeVarint(tag);
        writeVarint(message.getSerializedSize(null));
        message.writeTo(this);
    }

    public void flush() throws IOException {
        sink.write(buffer, 0, position);
        position = 0;
    }

    private void writeByte(int b) throws IOException {
        if (position == buffer.length) {
            flush();
        }
        buffer[position++] = (byte) b;
    }
}
