/*
 * Drains a Reader into a String, 8192 chars at a time.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public abstract class StreamUtils {
   /**
    * Reads to the end; the reader is left open for the caller to close.
    */
   public static String readFully(Reader reader) throws IOException {
      StringBuilder text = new StringBuilder();
      char[] buffer = new char[8192];
      int count;
      while ((count = reader.read(buffer)) != -1) {
         // Only count chars are appended, since a read may fill the buffer only partly.
         text.append(buffer, 0, count);
      }
      return text.toString();
   }
}
