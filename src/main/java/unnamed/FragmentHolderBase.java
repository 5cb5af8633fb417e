/*
 * Abstract base that keeps a host object and a string, both fixed at construction, for its
 * subclasses.
 */
package unnamed;

/**
 * Holds a fragment host together with a string naming what it holds.
 */
public abstract class FragmentHolderBase {
    public final androidx.fragment.app.o host;
    public final String str;

    public FragmentHolderBase(androidx.fragment.app.o host, String str) {
        this.host = host;
        this.str = str;
    }
}
