package pl.wm.coreguide.interfaces;

import pl.wm.coreguide.libraries.drawer.DrawerManager;

/**
 * A screen shown under the drawer's toolbar: it gives its title and subtitle, the navigation icon
 * it wants, and registers for back presses with its activity.
 */
public interface DrawerFragmentInterface {

    String getTitle();

    String getSubtitle();

    void displayToolbarMode();

    DrawerManager.ToolbarMode getToolbarMode();

    void setToolbarTitle(String title, String subtitle);

    void registerBackPressListener();

    void unregisterBackPressListener();
}
