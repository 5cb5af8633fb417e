/*
 * Null check that returns its argument, so it can wrap an expression in place.
 */
package unnamed;

public abstract class ArgumentChecks {
    /**
     * Returns value, or throws NullPointerException when it is null.
     */
    public static Object check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
