/*
 * Builds a platform Insets from four pixel edges.
 */
package unnamed;

import android.graphics.Insets;

public abstract class InsetsConversions {
   public static Insets toPlatform(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
   }
}
