/*
 * One shared charset constant, UTF-8, used where text files are written.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class TextCharsets {
   public static final Charset DEFAULT = StandardCharsets.UTF_8;
}
