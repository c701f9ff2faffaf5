/*
 * Contract for opening each screen or feature that a menu entry can point to. Every method takes
 * the MenuAction that triggered it, and some also take string arguments such as element, quest,
 * trail or region identifiers, a URL or a city.
 */
package pl.wm.coreguide.interfaces;

import pl.wm.mobilneapi.dao.MenuAction;

public interface MenuActionsLauncher {

    void showEvents(MenuAction menuAction);

    void showEventsFavourite(final MenuAction menuAction);

    void showEventsTop(final MenuAction menuAction);

    void showList(MenuAction menuAction, String elementID);

    void showListElement(MenuAction menuAction, String elementID);

    void showListTrails(MenuAction menuAction);

    /**
     * elementID is varargs, so callers may pass zero, one or several identifiers, and implementers
     * receive an array that is empty when none are given.
     */
    void showMap(MenuAction menuAction, String... elementID);

    /**
     * Overloads showListTrails(MenuAction); a call with only the action binds to the fixed-arity
     * version, because Java prefers it over the varargs one.
     */
    void showListTrails(MenuAction menuAction, String... elementArg);

    void showEvent(MenuAction menuAction, String elementID);

    void showPolls(MenuAction menuAction);

    void showWeather(MenuAction menuAction, String city, String cityId);

    void showVideoStream(MenuAction menuAction, String url);

    void showBus(MenuAction menuAction);

    void showAccount(MenuAction menuAction);

    void showLogout(MenuAction menuAction);

    void showLogin(MenuAction menuAction);

    void showQuests(MenuAction menuAction);

    void showQuestsTest(MenuAction menuAction);

    void showQuestMapTest(MenuAction menuAction, String questID);

    void showQuestMap(MenuAction menuAction, String questID);

    void showWatchSettings(MenuAction menuAction);

    void showPushSettings(MenuAction menuAction);

    void showPushMessages(MenuAction menuAction);

    /**
     * argument may likewise arrive as an empty array.
     */
    void showObjects(MenuAction menuAction, String... argument);

    void showMapPriority(final MenuAction menuAction);

    void showMapTrails(final MenuAction menuAction);

    void showMapTrail(final MenuAction menuAction, final String trailId);

    void showWeatherCommunitiesMap(final MenuAction menuAction);

    void showContacts(final MenuAction menuAction);

    void showObjectOnMap(MenuAction menuAction, String mapPoiID);

    void showText(final MenuAction menuAction, final String menuActionArgument);

    void showURL(final MenuAction menuAction, final String menuActionArgument);

    void showSubmenusList(final MenuAction menuAction, final String menuActionArgument);

    void showUserResult(MenuAction menuAction);


    void showHydePark(MenuAction menuAction, String regionCode);

    void showHome(MenuAction menuAction);
}
