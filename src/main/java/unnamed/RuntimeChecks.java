/*
 * Objects.equals gives true when both are null, false when only one is, and otherwise a.equals(b).
 */
package unnamed;

import java.util.Objects;

public abstract class RuntimeChecks {
   public static boolean areEqual(Object a, Object b) {
      return Objects.equals(a, b);
   }
}
