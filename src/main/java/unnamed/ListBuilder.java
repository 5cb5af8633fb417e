/*
 * Mutable builder; build takes a snapshot of the items in a fresh array, so later adds do not
 * change lists already built.
 */
package unnamed;

import java.util.ArrayList;

public final class ListBuilder {
    private final ArrayList<ListItem> items = new ArrayList<>();

    public ListBuilder add(ListItem item) {
        items.add(item);
        return this;
    }

    public ConfigSource build() {
        return new ConfigSource(items.toArray(new ListItem[0]));
    }
}
