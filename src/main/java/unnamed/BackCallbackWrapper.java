/*
 * Bridges a platform back-invoked callback to a BackPressTarget, so each back event the dispatcher
 * delivers reaches target.onBackPressed.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * The platform callback that BackCallbacks registers for target; kind names the registering site.
 */
public final class BackCallbackWrapper implements OnBackInvokedCallback {
    public final BackPressTarget target;
    public final int kind;

    public BackCallbackWrapper(BackPressTarget target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onBackInvoked() {
        target.onBackPressed();
    }
}
