/*
 * Appends encoded fields in call order; the caller sends tags and values in sequence, and a nested
 * message is written with its length first, taken from computeSize.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the protobuf wire format into a growing byte buffer; toByteArray returns what was written.
 */
public final class CodedWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void writeTag(int fieldNumber, int wireType) {
        // Field 1 with wire type 2 becomes 1<<3|2 = 10, which is the single byte 0x0A.
        writeVarint32(fieldNumber << 3 | wireType);
    }

    public void writeRawByte(byte value) {
        out.write(value);
    }

    public void writeVarint32(int value) {
        // Masking to an unsigned value keeps a negative number at 5 bytes: -1 becomes 0xFFFFFFFF.
        writeVarint64(value & 0xFFFFFFFFL);
    }

    public void writeVarint64(long value) {
        // Writes seven bits per byte, lowest group first, with the high bit set on every byte but
        // the last: 300 gives 0xAC and then 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * A negative value is sign-extended to 64 bits, so it takes 10 bytes.
     */
    public void writeInt32(int value) {
        writeVarint64(value);
    }

    public void writeFixed32(int value) {
        for (int i = 0; i < 32; i += 8) {
            // Little-endian; write keeps only the low 8 bits, so 0x01020304 is written as 04 03 02
            // 01.
            out.write(value >>> i);
        }
    }

    public void writeFixed64(long value) {
        for (int i = 0; i < 64; i += 8) {
            out.write((int) (value >>> i));
        }
    }

    /**
     * Writes the length prefix, then the first length bytes.
     */
    public void writeRawBytes(byte[] bytes, int length) {
        writeVarint32(length);
        // If length is greater than bytes.length, this throws IndexOutOfBoundsException after the
        // prefix has already been written.
        out.write(bytes, 0, length);
    }

    public void writeByteString(ByteChunk chunk) {
        writeRawBytes(chunk.bytes, chunk.size());
    }

    public void writeString(String text) {
        // The prefix counts UTF-8 bytes, not chars: "é" is one char but two bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeRawBytes(bytes, bytes.length);
    }

    public void writeMessage(ProtoMessage message) throws java.io.IOException {
        MessageImpl impl = (MessageImpl) message;
        // A ProtoMessage that is not a MessageImpl fails the cast, and this size must match what
        // writeTo writes or readers will misframe the message.
        writeVarint32(impl.computeSize(null));
        impl.writeTo(this);
    }
}
