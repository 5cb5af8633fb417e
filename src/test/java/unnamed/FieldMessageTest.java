/*
 * Checks that FieldMessage.writeField and computeFieldSize agree on sizes, and checks the
 * immutability, cloning and equality rules of FieldMessage.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Map;
import org.junit.Test;

public class FieldMessageTest {
    static void check(FieldType type, Object value, int size) throws Exception {
        var w = new CodedWriter();
        FieldMessage.writeField(w, type, 1, value);
        assertEquals(size, w.toByteArray().length);
        // The size computed without writing must equal the bytes actually written.
        assertEquals(size, FieldMessage.computeFieldSize(type, 1, value));
    }

    @Test public void fieldSizes() throws Exception {
        // Tag byte plus two varint bytes for 300 gives 3. Zigzag turns -1 into 1, giving 2. The
        // string takes a tag, a length byte and 3 UTF-8 bytes, since é needs two, giving 5.
        check(FieldType.INT64, 300L, 3);
        check(FieldType.SINT32, -1, 2);
        check(FieldType.STRING, "h\u00e9", 5);
        check(FieldType.GROUP, new MessageImpl() { // tag, 1 body byte, end tag
            public void writeTo(CodedWriter w) { w.writeRawByte((byte) 0); }
            public int computeSize(Object schema) { return 1; }
        }, 3);
    }

    @Test public void immutableEqualsClone() {
        FieldMessage a = new FieldMessage(), b = new FieldMessage(0);
        // The int constructor starts immutable, while the no-argument one is mutable.
        assertTrue(b.fields.immutable && !a.fields.immutable);
        b.fields.arraySize = 1; // not looked at once immutable
        b.makeImmutable();
        var c = (FieldMessage) a.clone();
        // A clone equals its source but is mutable and has its own fields object.
        assertTrue(a.equals(c) && !c.immutable && a.fields != c.fields);
        assertNotEquals(a, b);
        a.fields.arraySize = 1;
        a.fields.entries = new Object[] {Map.entry(1, 0)};
        b.fields.entries = new Object[] {Map.entry(2, 0)};
        // Entries are compared up to arraySize, so differing keys make the messages unequal.
        // Matching entries make them equal whatever their immutable flags.
        assertNotEquals(a, b);
        b.fields.entries = new Object[] {Map.entry(1, 0)};
        assertEquals(a, b);
    }
}
