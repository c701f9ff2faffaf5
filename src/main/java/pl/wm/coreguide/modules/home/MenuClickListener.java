package pl.wm.coreguide.modules.home;

import pl.wm.mobilneapi.dao.MenuAction;

/**
 * Runs a menu entry (or a page or list button) that was tapped.
 */
public interface MenuClickListener {

    void onMenuClicked(MenuAction menuAction);
}
