/*
 * Holds a message's fields in a SmallMap and encodes single field values in the protocol buffer
 * wire format. writeField emits a tag and then the value, with the encoding chosen by FieldType.
 * computeFieldSize returns the byte count that those same choices produce, so the two switches
 * must stay in step. makeImmutable freezes the map and then the holder, and equals and hashCode go
 * by the map's contents.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class FieldMessage {

   public final SmallMap fields;

   /**
    * Set only by makeImmutable and never cleared, so any later call returns at once.
    */
   public boolean immutable;

   static {
      new FieldMessage(0);
   }

   /**
    * Builds an empty holder and freezes it straight away; the second makeImmutable call finds the
    * flag already set and returns.
    */
   public FieldMessage(int marker) {
      this.fields = new SmallMap();

      makeImmutable();
      makeImmutable();
   }

   public final void makeImmutable() {
      if (immutable) {
         return;
      }
      SmallMap map = this.fields;
      int arraySize = map.arraySize;
      if (arraySize > 0) {
         map.firstArrayEntry();
         throw null;
      }
      // The map is frozen before the holder's own flag is set, so the holder is marked immutable
      // only once its map is.
      if (!map.immutable) {
         Object[] entries = map.entries;
         if (entries != null && arraySize > 0) {
            MapGuards.fail();
            return;
         }
         map.immutable = true;
      }
      immutable = true;
   }

   public static void writeField(CodedWriter writer, FieldType type, int fieldNumber, Object value)
         throws IOException {
      // Groups are framed by a start tag (wire type 3) and an end tag (wire type 4), with the
      // nested message between them instead of a length prefix.
      if (type == FieldType.GROUP) {
         writer.writeTag(fieldNumber, 3);
         ((MessageImpl) value).writeTo(writer);
         writer.writeTag(fieldNumber, 4);
         return;
      }

      // Every other type writes one tag, taking its wire type from the FieldType, and then the
      // value.
      writer.writeTag(fieldNumber, type.wireType);
      switch (type) {
         case DOUBLE:
            // Raw bits keep NaN payloads unchanged; the 8 bytes go out as fixed64.
            writer.writeFixed64(Double.doubleToRawLongBits((Double) value));
            break;
         case FLOAT:
            writer.writeFixed32(Float.floatToRawIntBits(((Float) value).floatValue()));
            break;
         case INT64:
            writer.writeVarint64(((Long) value).longValue());
            break;
         case UINT64:
            writer.writeVarint64(((Long) value).longValue());
            break;
         case INT32:
            writer.writeInt32(((Integer) value).intValue());
            break;
         case FIXED64:
            writer.writeFixed64(((Long) value).longValue());
            break;
         case FIXED32:
            writer.writeFixed32(((Integer) value).intValue());
            break;
         case BOOL:
            writer.writeRawByte(
                  ((Boolean) value).booleanValue() ? (byte) 1 : (byte) 0);
            break;
         case STRING:
            // A string may arrive already encoded as a ByteChunk, which is written as is;
            // otherwise the String is encoded by writeString.
            if (value instanceof ByteChunk) {
               writer.writeByteString((ByteChunk) value);
            } else {
               writer.writeString((String) value);
            }
            break;
         case GROUP:
            ((MessageImpl) value).writeTo(writer);
            break;
         case MESSAGE:
            writer.writeMessage((ProtoMessage) value);
            break;
         case BYTES:
            if (value instanceof ByteChunk) {
               writer.writeByteString((ByteChunk) value);
            } else {
               byte[] bytes = (byte[]) value;
               writer.writeRawBytes(bytes, bytes.length);
            }
            break;
         case UINT32:
            writer.writeVarint32(((Integer) value).intValue());
            break;
         case ENUM:
            // An enum may be given as an EnumValue or as its bare int number; both go out as the
            // same int32.
            if (value instanceof EnumValue) {
               writer.writeInt32(((EnumValue) value).number);
            } else {
               writer.writeInt32(((Integer) value).intValue());
            }
            break;
         case SFIXED32:
            writer.writeFixed32(((Integer) value).intValue());
            break;
         case SFIXED64:
            writer.writeFixed64(((Long) value).longValue());
            break;
         case SINT32: {
            int intValue = (Integer) value;
            // ZigZag mapping: shift binds looser than +, so this reads (v >> 31) ^ (v + v), and -1
            // becomes 1, 1 becomes 2 and -2 becomes 3.
            writer.writeVarint32(intValue >> 31 ^ intValue + intValue);
            break;
         }
         case SINT64: {
            long longValue = (Long) value;
            // Same ZigZag mapping on 64 bits, with the sign mask taken from >> 63.
            writer.writeVarint64(longValue >> 63 ^ longValue + longValue);
            break;
         }
         default:
            break;
      }
   }

   // Varint lengths are derived from the leading zero count:
   // (640 - 9 * zeros) >>> 6 for 64-bit values, (352 - 9 * zeros) >>> 6 for 32-bit values.
   public static int computeFieldSize(FieldType type, int number, Object object) {
      // Tag size: the field number is shifted past the 3 wire-type bits and sized like other
      // 32-bit varints; for example, number 16 gives 128, which needs 2 bytes.
      int size = VarintMath.scaledBitLength(number << 3, 9, 352) >>> 6;
      if (type == FieldType.GROUP) {
         // A group carries both a start tag and an end tag, so the tag size counts twice, matching
         // writeField.
         size += size;
      }
      int valueSize;
      switch (type) {
         case DOUBLE:
            ((Double) object).doubleValue();
            valueSize = 8;
            break;
         case FLOAT:
            ((Float) object).floatValue();
            valueSize = 4;
            break;
         case INT64:
            // Example: 300 has 55 leading zeros, so (640 - 495) >>> 6 = 2 bytes; 0 has 64, which
            // gives 1 byte.
            valueSize = (640 - Long.numberOfLeadingZeros(((Long) object).longValue()) * 9) >>> 6;
            break;
         case UINT64:
            valueSize = (640 - Long.numberOfLeadingZeros(((Long) object).longValue()) * 9) >>> 6;
            break;
         case INT32:
            // The int is widened to long with its sign, so a negative INT32 has no leading zeros
            // and takes 640 >>> 6 = 10 bytes; UINT32 below uses the 32-bit count instead.
            valueSize = (640 - Long.numberOfLeadingZeros(((Integer) object).intValue()) * 9) >>> 6;
            break;
         case FIXED64:
            ((Long) object).longValue();
            valueSize = 8;
            break;
         case FIXED32:
            ((Integer) object).intValue();
            valueSize = 4;
            break;
         case BOOL:
            ((Boolean) object).booleanValue();
            valueSize = 1;
            break;
         case STRING:
            if (object instanceof ByteChunk) {
               int length = ((ByteChunk) object).size();
               // Length-delimited: a varint of the byte length followed by the bytes, so 200 bytes
               // take 2 + 200 = 202.
               valueSize = (VarintMath.scaledBitLength(length, 9, 352) >>> 6) + length;
            } else {
               // Strings are sized by Utf8Util's encoded byte length, not by their char count.
               int length = Utf8Util.encodedLength((String) object);
               valueSize = (VarintMath.scaledBitLength(length, 9, 352) >>> 6) + length;
            }
            break;
         case GROUP:
            // A group's body has no length prefix, only the nested message's own size.
            valueSize = ((MessageImpl) object).computeSize(null);
            break;
         case MESSAGE:
            if (object instanceof LazyValue) {
               throw null;
            }
            {
               int length = ((MessageImpl) object).computeSize(null);
               // Unlike a group, an embedded message is prefixed by a varint of its size.
               valueSize = (VarintMath.scaledBitLength(length, 9, 352) >>> 6) + length;
            }
            break;
         case BYTES:
            if (object instanceof ByteChunk) {
               int length = ((ByteChunk) object).size();
               valueSize = (VarintMath.scaledBitLength(length, 9, 352) >>> 6) + length;
            } else {
               int length = ((byte[]) object).length;
               valueSize = (VarintMath.scaledBitLength(length, 9, 352) >>> 6) + length;
            }
            break;
         case UINT32:
            valueSize = (352 - Integer.numberOfLeadingZeros(((Integer) object).intValue()) * 9) >>> 6;
            break;
         case ENUM: {
            // Enum numbers are sized like INT32, so a negative number counts as 10 bytes.
            int leadingZeros = object instanceof EnumValue
                  ? Long.numberOfLeadingZeros(((EnumValue) object).number)
                  : Long.numberOfLeadingZeros(((Integer) object).intValue());
            valueSize = (640 - leadingZeros * 9) >>> 6;
            break;
         }
         case SFIXED32:
            ((Integer) object).intValue();
            valueSize = 4;
            break;
         case SFIXED64:
            ((Long) object).longValue();
            valueSize = 8;
            break;
         case SINT32: {
            int intValue = (Integer) object;
            // Sized after ZigZag mapping, so small negatives stay short: -1 maps to 1 and takes 1
            // byte.
            valueSize = VarintMath.scaledBitLength(intValue >> 31 ^ intValue + intValue, 9, 352) >>> 6;
            break;
         }
         case SINT64: {
            long longValue = (Long) object;
            valueSize = (640 - Long.numberOfLeadingZeros(longValue >> 63 ^ longValue + longValue) * 9) >>> 6;
            break;
         }
         default:
            Failures.report("There is no way to get here, but the compiler thinks otherwise.");
            return 0;
      }
      return valueSize + size;
   }

   @Override
   public final boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof FieldMessage)) {
         return false;
      }

      SmallMap other = ((FieldMessage) o).fields;
      SmallMap own = this.fields;
      // Differing array sizes or key sets settle inequality before any value is compared.
      if (own.arraySize != other.arraySize || !own.keySet().equals(other.keySet())) {
         return false;
      }
      Iterator iterator = own.entrySet().iterator();
      while (true) {
         if (!iterator.hasNext()) {
            return true;
         }
         Map.Entry entry = (Map.Entry) iterator.next();
         Object key = entry.getKey();
         Object value = entry.getValue();
         // Each value is compared with Objects.equals against the other map's value for the same
         // key, so null values compare without throwing.
         if (!Objects.equals(value, other.get(key))) {
            return false;
         }
      }
   }

   @Override
   public final int hashCode() {
      return fields.hashCode();
   }

   @Override
   public final Object clone() {
      FieldMessage ret = new FieldMessage();
      SmallMap map = this.fields;
      if (map.arraySize > 0) {
         map.firstArrayEntry();
         throw null;
      }
      return ret;
   }

   public FieldMessage() {
      this.fields = new SmallMap();
   }
}
