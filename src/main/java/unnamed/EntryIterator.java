/*
 * Iterator over entry slots that hands out each element as a Map.Entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterates a SmallMap's array slots, each one a Map.Entry.
 */
public final class EntryIterator extends TransformingIterator {
    public EntryIterator(Iterator source) {
        super(source);
    }

    @Override
    public Object transform(Object element) {
        // A slot holding anything else throws ClassCastException.
        return (Map.Entry) element;
    }
}
