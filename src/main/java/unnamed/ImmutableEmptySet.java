/*
 * Singleton empty set; AbstractSet makes add throw UnsupportedOperationException, so one instance
 * can serve every caller.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The shared empty set that preference reads fall back to.
 */
public final class ImmutableEmptySet extends AbstractSet {
   public static final ImmutableEmptySet INSTANCE = new ImmutableEmptySet();

   /**
    * Private, so INSTANCE is the only instance.
    */
   private ImmutableEmptySet() {
   }

   @Override
   public final Iterator iterator() {
      return Collections.emptyIterator();
   }

   @Override
   public final int size() {
      return 0;
   }
}
