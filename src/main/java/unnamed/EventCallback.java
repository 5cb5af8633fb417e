/*
 * Single-method callback; the type of the listener is left to the implementation.
 */
package unnamed;

/** Delivers an event to one listener. */
public interface EventCallback {
    void dispatchValue(Object listener);
}
