/*
 * A message in the protobuf wire format: its encoded size, and writing it out.
 */
package unnamed;

import java.io.IOException;

public interface ProtoMessage {
    /** The argument is not read; callers pass null. */
    int getSerializedSize(Object unused);

    void writeTo(CodedOutput output) throws IOException;
}
