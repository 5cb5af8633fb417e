/*
 * FragmentHolderBase subtype that passes its host and string straight to the base constructor.
 */
package unnamed;

public final class FragmentPageHolder extends FragmentHolderBase {
    public FragmentPageHolder(androidx.fragment.app.o host, String str) {
        super(host, str);
    }
}
