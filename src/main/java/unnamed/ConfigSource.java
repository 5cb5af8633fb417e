/*
 * Read-only list over an array; AbstractList makes add, set and remove throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;

/** The list a ListBuilder built; it cannot be changed. */
public final class ConfigSource extends AbstractList<ListItem> {
    private final ListItem[] items;

    ConfigSource(ListItem[] items) {
        this.items = items;
    }

    @Override
    public ListItem get(int index) {
        // An index out of range throws ArrayIndexOutOfBoundsException from the array.
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
