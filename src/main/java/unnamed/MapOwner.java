package unnamed;

/**
 * The object whose map a DelegatingMap wraps; the wrappers only pass it on.
 */
public interface MapOwner {
}
