/*
 * Counts the bytes by encoding the whole string, so the cost grows with the text; "é" gives 2.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public abstract class Utf8Util {
    /**
     * The number of bytes CodedWriter.writeString writes for text, without the length prefix.
     */
    public static int encodedLength(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }
}
