/*
 * Computes a bit-length-based value without a loop, from a single leading-zero count.
 */
package unnamed;

public abstract class VarintMath {
    /**
     * base - scale * (leading zeros of v). With scale 9 and base 352, shifting the result right by
     * 6 gives the varint length of v as an unsigned 32-bit value.
     */
    public static int scaledBitLength(int v, int scale, int base) {
        // With scale 9 and base 352: v 0 gives 64, shifted 1; v 127 gives 127, shifted 1; v 128
        // gives 136, shifted 2.
        return base - scale * Integer.numberOfLeadingZeros(v);
    }
}
