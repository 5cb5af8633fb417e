package unnamed;

import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import org.junit.Test;

public class FieldMessageTest {
    static final MessageImpl BODY = new MessageImpl() { // writes field 1 = 1
        @Override public void writeTo(CodedWriter w) { w.writeTag(1, 0); w.writeVarint32(1); }
        @Override public int computeSize(Object schema) { return 2; }
    };

    static void check(FieldType type, int number, Object value, int... expected) throws Exception {
        CodedWriter w = new CodedWriter();
        FieldMessage.writeField(w, type, number, value);
        byte[] b = new byte[expected.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) expected[i];
        assertArrayEquals(b, w.toByteArray());
        assertEquals(b.length, FieldMessage.computeFieldSize(type, number, value));
    }

    @Test public void fieldsAreSizedAsWritten() throws Exception {
        check(FieldType.INT64, 1, 300L, 0x08, 0xAC, 0x02);
        check(FieldType.SINT32, 1, -1, 0x08, 0x01);
        check(FieldType.INT32, 1, -1, 8, 255, 255, 255, 255, 255, 255, 255, 255, 255, 1);
        check(FieldType.UINT32, 16, 128, 0x80, 0x01, 0x80, 0x01);
        check(FieldType.FIXED32, 1, 0x01020304, 0x0D, 4, 3, 2, 1);
        check(FieldType.DOUBLE, 1, 1.0, 0x09, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F);
        check(FieldType.STRING, 2, "h\u00e9", 0x12, 3, 'h', 0xC3, 0xA9);
        check(FieldType.BYTES, 3, new byte[] {7}, 0x1A, 1, 7);
        check(FieldType.MESSAGE, 4, BODY, 0x22, 2, 0x08, 1);
        check(FieldType.GROUP, 5, BODY, 0x2B, 0x08, 1, 0x2C);
    }

    @Test public void makeImmutableIsDoneOnce() {
        FieldMessage m = new FieldMessage();
        assertFalse(m.fields.immutable);
        m.makeImmutable();
        assertTrue(m.immutable && m.fields.immutable);
        m.fields.arraySize = 1; // not looked at again
        m.makeImmutable();
    }

    @Test public void equalityComparesSizeAndKeys() {
        FieldMessage a = new FieldMessage(), b = new FieldMessage(0);
        assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
        a.fields.entries = new Object[] {new SimpleEntry(1, null)};
        a.fields.arraySize = 1;
        assertNotEquals(a, b);
        b.fields.entries = new Object[] {new SimpleEntry(2, null)};
        b.fields.arraySize = 1;
        assertNotEquals(a, b);
        assertNotEquals(new FieldMessage(), "");
    }

    @Test public void cloneIsAFreshMutableMessage() {
        FieldMessage m = new FieldMessage(0), c = (FieldMessage) m.clone();
        assertNotSame(m.fields, c.fields);
        assertFalse(c.immutable);
        assertEquals(m, c);
    }
}
