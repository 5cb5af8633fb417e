/*
 * A live key view in which every query reads map. The head, sub and tail views wrap the map's own
 * range views and pass the same owner down, so removals through any view reach the underlying map.
 * Adding is left to AbstractSet, which throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * The keys of a SortedMap as a SortedSet; removing a key removes its entry from the map.
 */
public class WrappedSortedSet extends AbstractSet implements SortedSet {
    public final MapOwner owner;
    public final SortedMap map;

    public WrappedSortedSet(MapOwner owner, SortedMap map) {
        this.owner = owner;
        this.map = map;
    }

    @Override
    public Iterator iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean remove(Object o) {
        // containsKey gives the true or false answer, since the value map.remove returns cannot
        // tell a missing key from one mapped to null.
        if (!map.containsKey(o)) {
            return false;
        }
        map.remove(o);
        return true;
    }

    @Override
    public Comparator comparator() {
        return map.comparator();
    }

    @Override
    public Object first() {
        // firstKey and lastKey throw NoSuchElementException when the map is empty, as SortedSet
        // requires.
        return map.firstKey();
    }

    @Override
    public Object last() {
        return map.lastKey();
    }

    @Override
    public SortedSet headSet(Object toElement) {
        // headMap excludes toElement, and subMap includes fromElement but excludes toElement;
        // using a key outside a range view's bounds on that view throws IllegalArgumentException.
        return new WrappedSortedSet(owner, map.headMap(toElement));
    }

    @Override
    public SortedSet subSet(Object fromElement, Object toElement) {
        return new WrappedSortedSet(owner, map.subMap(fromElement, toElement));
    }

    @Override
    public SortedSet tailSet(Object fromElement) {
        return new WrappedSortedSet(owner, map.tailMap(fromElement));
    }
}
