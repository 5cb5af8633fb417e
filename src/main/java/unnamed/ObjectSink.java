/*
 * Single-method consumer for untyped items.
 */
package unnamed;

/** Receives items one at a time. */
public interface ObjectSink {
    void accept(Object item);
}
