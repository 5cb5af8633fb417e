/*
 * Wraps an array as a fixed-size list backed by it, so set on the list writes through to the
 * array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public abstract class ListHelpers {
   public static <T> List<T> listOf(T[] items) {
      return Arrays.asList(items);
   }
}
