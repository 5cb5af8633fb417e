/*
 * Copying helpers: toList keeps order and duplicates, while copyToSet drops duplicates and keeps
 * the order in which items were first seen.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Both helpers return new mutable copies, so callers may edit them freely.
 */
public abstract class CollectionHelpers {
   public static <T> List<T> toList(Collection<? extends T> items) {
      return new ArrayList<>(items);
   }

   public static <T> Set<T> copyToSet(Collection<? extends T> items) {
      // Both copies accept null elements.
      return new LinkedHashSet<>(items);
   }
}
