package unnamed;

import java.util.WeakHashMap;

/**
 * Per-view state kept without holding the views alive.
 */
public abstract class ViewTags {
   public static final WeakHashMap viewMap = new WeakHashMap();
}
