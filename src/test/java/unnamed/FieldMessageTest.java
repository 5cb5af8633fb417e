package unnamed;

import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import org.junit.Test;

public class FieldMessageTest {
    static final MessageImpl BODY = new MessageImpl() { // field 1 = 1
        public void writeTo(CodedWriter w) { w.writeTag(1, 0); w.writeVarint32(1); }
        public int computeSize(Object schema) { return 2; }
    };

    static void check(FieldType type, int number, Object value, int... bytes) throws Exception {
        CodedWriter w = new CodedWriter();
        FieldMessage.writeField(w, type, number, value);
        byte[] b = w.toByteArray();
        assertEquals(bytes.length, FieldMessage.computeFieldSize(type, number, value));
        assertEquals(bytes.length, b.length);
        for (int i = 0; i < b.length; i++) assertEquals(bytes[i], b[i] & 255);
    }

    @Test public void fieldsAreSizedAsWritten() throws Exception {
        check(FieldType.INT64, 1, 300L, 8, 0xAC, 2);
        check(FieldType.SINT32, 1, -1, 8, 1);
        check(FieldType.INT32, 16, -1, 0x80, 1, 255, 255, 255, 255, 255, 255, 255, 255, 255, 1);
        check(FieldType.FIXED32, 1, 0x01020304, 0x0D, 4, 3, 2, 1);
        check(FieldType.STRING, 2, "h\u00e9", 0x12, 3, 'h', 0xC3, 0xA9);
        check(FieldType.BYTES, 3, new byte[] {7}, 0x1A, 1, 7);
        check(FieldType.MESSAGE, 4, BODY, 0x22, 2, 8, 1);
        check(FieldType.GROUP, 5, BODY, 0x2B, 8, 1, 0x2C);
    }

    @Test public void immutableOnceEqualByKeysClonedMutable() {
        FieldMessage a = new FieldMessage(), b = new FieldMessage(0);
        assertTrue(b.fields.immutable && !a.fields.immutable);
        b.fields.arraySize = 1; // not looked at once immutable
        b.makeImmutable();
        b.fields.entries = new Object[] {new SimpleEntry(2, null)};
        FieldMessage c = (FieldMessage) a.clone();
        assertTrue(a.equals(c) && a.hashCode() == c.hashCode() && !c.immutable && a.fields != c.fields);
        assertNotEquals(a, b);
        a.fields.entries = new Object[] {new SimpleEntry(1, null)};
        a.fields.arraySize = 1;
        assertNotEquals(a, b);
    }
}
