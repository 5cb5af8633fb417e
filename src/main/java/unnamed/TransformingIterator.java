/*
 * Iterator adapter that passes each source element through the subclass's transform as next
 * returns it; hasNext and remove go straight to the source, so remove acts on the source's last
 * returned element.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public abstract class TransformingIterator implements Iterator {
    public final Iterator source;

    public TransformingIterator(Iterator source) {
        // Fails at construction on a null source instead of at the first hasNext.
        Objects.requireNonNull(source);
        this.source = source;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.source.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return transform(this.source.next());
    }

    @Override // java.util.Iterator
    public final void remove() {
        this.source.remove();
    }

    public abstract Object transform(Object element);
}
