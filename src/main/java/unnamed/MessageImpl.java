/*
 * Base for messages: writeTo writes the fields, and computeSize must return exactly that many
 * bytes, because CodedWriter uses it as the length prefix.
 */
package unnamed;

import java.io.IOException;

public abstract class MessageImpl implements ProtoMessage {
    /**
     * Writes the message's fields, without a length prefix.
     */
    public abstract void writeTo(CodedWriter writer) throws IOException;

    /**
     * The number of bytes writeTo writes; schema may be null for the message's own.
     */
    public abstract int computeSize(Object schema);
}
