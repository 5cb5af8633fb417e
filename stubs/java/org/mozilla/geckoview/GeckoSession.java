// Stand-in for GeckoView (a browser engine), which this project does not have; written from the app's calls.
package org.mozilla.geckoview;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Keeps the pages it loaded (nothing is fetched or rendered). */
public class GeckoSession {
    public final GeckoSessionSettings settings;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    private boolean open;
    private boolean active;
    private NavigationDelegate navigationDelegate;

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings;
    }

    /**
     * The runtime is ignored; GeckoView attaches the session to it.
     */
    public void open(GeckoRuntime runtime) {
        if (open) {
            throw new IllegalStateException("Session is open");
        }
        open = true;
    }

    public void close() {
        open = false;
        active = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNavigationDelegate(NavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    public void loadUri(String uri) {
        history.subList(index + 1, history.size()).clear();
        history.add(uri);
        index++;
        historyChanged();
    }

    /**
     * Steps back synchronously and calls only onCanGoBack; GeckoView's goBack is asynchronous.
     */
    public void goBack() {
        if (index > 0) {
            index--;
            historyChanged();
        }
    }

    private void historyChanged() {
        if (navigationDelegate != null) {
            navigationDelegate.onCanGoBack(this, index > 0);
        }
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isActive() {
        return active;
    }

    /** The uri of the current page, or null before any load. */
    public String getCurrentUri() {
        return index < 0 ? null : history.get(index);
    }

    public static GeckoResult<Void> printPdf(PrintDelegate delegate, InputStream pdf) {
        delegate.onPrint(pdf);
        return GeckoResult.fromValue(null);
    }

    public interface NavigationDelegate {
        default void onCanGoBack(GeckoSession session, boolean canGoBack) {
        }
    }

    public interface PrintDelegate {
        default void onPrint(InputStream pdf) {
        }
    }
}
