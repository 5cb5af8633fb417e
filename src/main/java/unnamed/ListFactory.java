/*
 * Entry point that returns a new, empty ListBuilder on each call.
 */
package unnamed;

public final class ListFactory {
    private ListFactory() {}

    public static ListBuilder newListBuilder() {
        return new ListBuilder();
    }
}
