/*
 * Each call to entrySet builds a new EntrySetView over this map, and the lookups AbstractMap
 * provides all go through that view.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Set;

/**
 * A map kept in an array: entries holds Map.Entry objects, the first arraySize of them in use.
 */
public class SmallMap extends AbstractMap {
    public Object[] entries;
    public int arraySize;
    public boolean immutable;

    public java.util.Map.Entry firstArrayEntry() {
        // Reads slot 0 without checking arraySize, so at least one entry must be in use.
        return (java.util.Map.Entry) entries[0];
    }

    @Override
    public Set entrySet() {
        return new EntrySetView(this);
    }
}
