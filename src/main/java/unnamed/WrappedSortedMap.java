/*
 * Exposes a DelegatingMap through the SortedMap interface by treating its delegate as a SortedMap
 * and forwarding ordering queries to it. Range views from headMap, subMap and tailMap wrap the
 * delegate's own range view in a new WrappedSortedMap with the same owner, so each view stays
 * backed by the delegate. The key set is built through createKeySet on first request and cached.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class WrappedSortedMap extends DelegatingMap implements SortedMap {
    /**
     * Null until the first getKeySet call fills it; later calls reuse that instance.
     */
    public SortedSet keySetCache;
    public final MapOwner multimap;

    public WrappedSortedMap(MapOwner owner, SortedMap sortedMap) {
        super(owner, sortedMap);
        this.multimap = owner;
    }

    /**
     * Overridable factory; the default wraps the sorted delegate with this map's owner.
     */
    public SortedSet createKeySet() {
        return new WrappedSortedSet(this.multimap, getSortedDelegate());
    }

    @Override // unnamed.DelegatingMap
    public SortedSet getKeySet() {
        SortedSet sortedSet = this.keySetCache;
        if (sortedSet != null) {
            return sortedSet;
        }
        SortedSet keySet = createKeySet();
        this.keySetCache = keySet;
        return keySet;
    }

    @Override // unnamed.DelegatingMap, java.util.SortedMap
    public final Comparator comparator() {
        return getSortedDelegate().comparator();
    }

    public SortedMap getSortedDelegate() {
        return (SortedMap) this.delegate;
    }

    @Override // java.util.SortedMap
    public final Object firstKey() {
        // On an empty delegate this throws NoSuchElementException, as the SortedMap contract
        // requires.
        return getSortedDelegate().firstKey();
    }

    @Override // java.util.SortedMap
    public SortedMap headMap(Object toKey) {
        // Each view is a fresh wrapper with an empty key-set cache, so it builds its own key set.
        return new WrappedSortedMap(this.multimap, getSortedDelegate().headMap(toKey));
    }

    @Override // unnamed.DelegatingMap, java.util.Map
    public Set keySet() {
        return getKeySet();
    }

    @Override // java.util.SortedMap
    public final Object lastKey() {
        return getSortedDelegate().lastKey();
    }

    @Override // java.util.SortedMap
    public SortedMap subMap(Object fromKey, Object toKey) {
        return new WrappedSortedMap(this.multimap, getSortedDelegate().subMap(fromKey, toKey));
    }

    @Override // java.util.SortedMap
    public SortedMap tailMap(Object fromKey) {
        return new WrappedSortedMap(this.multimap, getSortedDelegate().tailMap(fromKey));
    }
}
