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
   public static List toList(Collection items) {
      return new ArrayList(items);
   }

   public static Set copyToSet(Collection items) {
      return new LinkedHashSet(items);
   }
}
