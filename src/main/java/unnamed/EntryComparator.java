/*
 * Sorts Options by label; an argument that is not an Options throws ClassCastException, and a null
 * label throws NullPointerException.
 */
package unnamed;

import java.util.Comparator;

/**
 * Kind 0 orders Options by label, ignoring case.
 */
public final class EntryComparator implements Comparator<Object> {
   public final int kind;

   public EntryComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object a, Object b) {
      return ((Options) a).label.compareToIgnoreCase(((Options) b).label);
   }
}
