/*
 * Lets a host open the deals screen for a given menu action.
 */
package pl.wm.coupons;

import pl.wm.mobilneapi.dao.MenuAction;

public interface DealsMenuActionsLauncher {

    void showDeals(MenuAction menuAction);
}
