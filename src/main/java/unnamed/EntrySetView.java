/*
 * Set view whose size is arraySize and whose iterator walks the same slots, so both stay in step
 * with the map without copying it.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * The in-use entries of a SmallMap, in array order.
 */
public class EntrySetView extends AbstractSet {
    public final SmallMap map;

    public EntrySetView(SmallMap map) {
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        // A null array means there are no entries yet and gives an empty iterator; otherwise slots
        // past arraySize are ignored.
        Iterator source = map.entries == null ? Collections.emptyIterator()
                : Arrays.asList(map.entries).subList(0, map.arraySize).iterator();
        return new EntryIterator(source);
    }

    @Override
    public int size() {
        return map.arraySize;
    }
}
