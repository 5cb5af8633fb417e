package unnamed;

import androidx.appcompat.widget.Toolbar;

/**
 * Runs one of two toolbar actions chosen by action: 0 collapses the expanded action view, and any
 * other value shows the toolbar's overflow menu.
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
                Toolbar.ExpandedActionViewMenuPresenter expandedState = this.toolbar.mExpandedMenuPresenter;
                // With no expanded state or no handle, nothing is expanded and case 0 does
                // nothing.
                ActionViewHandle actionViewHandle = expandedState == null ? null : expandedState.mCurrentExpandedItem;
                if (actionViewHandle != null) {
                    actionViewHandle.collapseActionView();
                }
                return;
            default:
                this.toolbar.showOverflowMenu();
                return;
        }
    }
}
