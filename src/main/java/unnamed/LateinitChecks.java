/*
 * Throws IllegalStateException naming a property that was read before it was set.
 */
package unnamed;

public abstract class LateinitChecks {
   public static void throwUninitialized(String propertyName) {
      throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
   }
}
