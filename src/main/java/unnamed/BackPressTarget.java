/*
 * Single-method callback that BackCallbackWrapper invokes when the platform reports a back event.
 */
package unnamed;

/**
 * Receives a back press registered through BackCallbacks.registerCallback.
 */
public interface BackPressTarget {
    void onBackPressed();
}
