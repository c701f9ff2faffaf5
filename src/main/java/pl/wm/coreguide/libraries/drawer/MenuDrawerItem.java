package pl.wm.coreguide.libraries.drawer;

import pl.wm.mobilneapi.dao.MenuAction;

/**
 * A drawer row that stands for a menu entry, run when the row is tapped.
 */
public interface MenuDrawerItem {

    MenuAction getMenu();
}
