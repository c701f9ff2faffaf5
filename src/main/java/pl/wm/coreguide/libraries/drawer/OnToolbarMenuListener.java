package pl.wm.coreguide.libraries.drawer;

/**
 * Gets taps on the toolbar's navigation icon before the drawer does.
 */
public interface OnToolbarMenuListener {

    /**
     * Returns true when the tap was consumed, so the default action is skipped.
     */
    boolean onMenuClicked(DrawerManager.ToolbarMode mode);
}
