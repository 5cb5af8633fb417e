package unnamed;

import androidx.appcompat.widget.Toolbar;

/**
 * Runs one of two toolbar actions chosen by action: 0 collapses the expanded action view, and any
 * other value calls m() on the toolbar.
 */
public final class ToolbarActionRunnable implements Runnable {
    public final int action;
    public final Toolbar toolbar;

    public ToolbarActionRunnable(Toolbar toolbar, int action) {
        this.action = action;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Collapse the currently expanded action view, if any.
                androidx.appcompat.widget.g expandedState = this.toolbar.R;
                // With no expanded state or no handle, nothing is expanded and case 0 does
                // nothing.
                ActionViewHandle actionViewHandle = expandedState == null ? null : expandedState.h;
                if (actionViewHandle != null) {
                    actionViewHandle.collapseActionView();
                    return;
                }
                return;
            default:
                this.toolbar.m();
                return;
        }
    }
}
