package unnamed;

/**
 * The menu item whose action view is expanded in a toolbar.
 */
public interface ActionViewHandle {
    /**
     * Returns whether the action view was collapsed.
     */
    boolean collapseActionView();
}
