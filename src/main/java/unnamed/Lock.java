package unnamed;

/**
 * A plain monitor object for synchronized blocks.
 */
public final class Lock {
}
