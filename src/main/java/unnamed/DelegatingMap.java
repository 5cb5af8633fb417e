/*
 * Abstract map adapter: every lookup and mutation goes straight to delegate, with no copying or
 * checks of its own.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map whose reads and writes go to delegate; subclasses supply the key set.
 */
public abstract class DelegatingMap extends AbstractMap {
    public final MapOwner owner;
    public final Map delegate;

    public DelegatingMap(MapOwner owner, Map delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    public abstract Set getKeySet();

    @Override
    public Set keySet() {
        // Comes from the subclass, so it may differ from delegate's keys, while entrySet and size
        // still reflect delegate.
        return getKeySet();
    }

    @Override
    public Set entrySet() {
        // AbstractMap builds values, equals and hashCode from this set, so those also reflect
        // delegate.
        return delegate.entrySet();
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public Object get(Object key) {
        return delegate.get(key);
    }

    @Override
    public Object put(Object key, Object value) {
        return delegate.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public void clear() {
        delegate.clear();
    }
}
