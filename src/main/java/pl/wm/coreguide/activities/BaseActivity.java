/*
 * Routes menu actions to screens built from fragments inside one activity. A menu selection from
 * the drawer, from `clickMain` or from `onMenuClicked` reaches `runMethodFromMenu`. That method
 * turns the action name and its comma-separated parameters into a reflective call on a public
 * `show*` method. Each `show*` method parses its strings and hands off to an overridable `onShow*`
 * or `setup*` method, which usually calls `clearBackStack`, then `setupStatusBarColor`, then
 * `attachFragment`. `attachFragment` either replaces the container's contents or adds the fragment
 * on top with a back stack entry, and the static `isSubmenuListAdded` flag forces the second mode.
 * A list of back-press listeners is used as a measure of screen depth, which decides whether the
 * toolbar shows the burger icon.
 */
package pl.wm.coreguide.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.MenuActionsLauncher;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.drawer.MenuDrawerItem;
import pl.wm.coreguide.modules.events.WMEventsListFragment;
import pl.wm.coreguide.modules.events.WMEventsPagerFragment;
import pl.wm.coreguide.modules.events.program.EventElementFavoriteFragment;
import pl.wm.coreguide.modules.events.program.EventElementFragment;
import pl.wm.coreguide.modules.events.program.EventNoteFragment;
import pl.wm.coreguide.modules.events.program.Note;
import pl.wm.coreguide.modules.events.program.WMEventProgramVoteFragment;
import pl.wm.coreguide.modules.events.program.WMProgramFragment;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.coreguide.modules.home.WMHomeFragment;
import pl.wm.coreguide.modules.home.WMHomeSliderFragment;
import pl.wm.coreguide.modules.home.WMMenuListFragment;
import pl.wm.coreguide.modules.hydepark.WMHydeparkFragment;
import pl.wm.coreguide.modules.lists.WMListElementFragmentPeople;
import pl.wm.coreguide.modules.lists.WMListElementPagerFragment;
import pl.wm.coreguide.modules.lists.WMListFragment;
import pl.wm.coreguide.modules.login.WMLoginFragment;
import pl.wm.coreguide.modules.map.settings.WMMapSettingsFragment;
import pl.wm.coreguide.modules.newmap.ObjectFragment;
import pl.wm.coreguide.modules.newmap.ObjectsPagerMapFragment;
import pl.wm.coreguide.modules.pages.WMPageFragment;
import pl.wm.coreguide.modules.plan.PlanChooser;
import pl.wm.coreguide.modules.polls.SurveyFragment;
import pl.wm.coreguide.modules.polls.SurveyListFragment;
import pl.wm.coreguide.modules.push.WMPushSettingsFragment;
import pl.wm.coreguide.modules.quests.SOQuestBadgesReceivedFragment;
import pl.wm.coreguide.modules.quests.SOQuestFragment;
import pl.wm.coreguide.modules.quests.SOQuestPointDetailsFragment;
import pl.wm.coreguide.modules.quests.SOQuestPointScanner;
import pl.wm.coreguide.modules.quests.SOQuestResultsVerifyFragment;
import pl.wm.coreguide.modules.quests.WMQuestsListFragment;
import pl.wm.coreguide.modules.quests.point.SOQuestPointFragment;
import pl.wm.coreguide.modules.stream.WMVideoStreamFragment;
import pl.wm.coreguide.modules.trails.TrailMapCheckedFragment;
import pl.wm.coreguide.modules.trails.WMTrailsListFragment;
import pl.wm.coreguide.modules.trails.points.TrailPointMapCheckedFragment;
import pl.wm.coreguide.modules.user.WMHighScoresFragment;
import pl.wm.coreguide.modules.user.WMPhotoUploadFragment;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.coreguide.modules.user.results.WMUserResultsFragment;
import pl.wm.coreguide.modules.weather.WMWeatherFragment;
import pl.wm.coreguide.modules.weather.WeatherMapFragment;
import pl.wm.database.events;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;
import pl.wm.database.objects;
import pl.wm.database.pages;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.database.quests_points;
import pl.wm.database.trails;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnBackPressedListener;
import pl.wm.mobilneapi.wear.activities.WearActivity;

/**
 * Subclasses must supply the fragment container, the toolbar and the plan spinner, and may
 * override the empty hooks. The class implements the drawer, click and menu listener interfaces,
 * so the activity itself can be registered as the listener for each of them.
 */
public abstract class BaseActivity extends WearActivity implements MenuActionsLauncher, Drawer.OnDrawerItemClickListener,
        View.OnClickListener, MenuClickListener {

    /**
     * Listeners are kept in registration order, oldest first. The list size serves as a nesting
     * depth for `showBurger`, and `runMethodFromMenu` trims the list back to its first element.
     */
    protected LinkedList<OnBackPressedListener> backPressedListeners = new LinkedList<>();
    /**
     * Holds the home fragment, but only when `onShowDefaultHome` or `onShowSliderHome` had to
     * create a new one; a fragment reused by tag does not update it.
     */
    protected Fragment startFragment;
    /**
     * This field is static, so it is shared by every instance of every subclass for the life of
     * the process. `onShowSubmenusList` sets it and `onShowHome` clears it. While it is true,
     * `attachFragment` pushes every screen onto the back stack, even when the caller asks for a
     * replace.
     */
    public static boolean isSubmenuListAdded = false;

    /**
     * A listener that is already present (by `equals`, through `contains`) is not added again, so
     * registering twice still leaves a single entry at its original position.
     */
    public void registerBackPressListener(OnBackPressedListener backPressedListener) {
        Log.d("backpresslistener", "register " + backPressedListener.getClass().getSimpleName());
        if (!isBackPressListenerRegistered(backPressedListener)) {
            backPressedListeners.addLast(backPressedListener);
        }
    }

    /**
     * Shows the burger while at most one listener is registered. For example, the root screen
     * alone gives a size of 1 and returns true; one nested screen makes the size 2 and returns
     * false.
     */
    public boolean showBurger() {
        return backPressedListeners.size() < 2;
    }

    /**
     * The `contains` check only avoids calling `remove` on an absent listener; `remove` deletes
     * the first matching entry.
     */
    public void unregisterBackPressListener(OnBackPressedListener backPressedListener) {
        Log.d("backpresslistener", "unregister " + backPressedListener.getClass().getSimpleName());
        if (isBackPressListenerRegistered(backPressedListener))
            backPressedListeners.remove(backPressedListener);
    }

    public boolean isBackPressListenerRegistered(OnBackPressedListener backPressedListener) {
        return backPressedListeners.contains(backPressedListener);
    }

    /**
     * View id of the container that every fragment transaction in this class targets.
     */
    protected abstract int getFragmentContainerId();

    /**
     * Used by the title and colour methods, which assume a non-null toolbar.
     */
    protected abstract Toolbar getToolbar();

    /**
     * Most navigation methods call this before attaching a new root screen. It does nothing here,
     * so without an override, screens opened earlier stay on the back stack.
     */
    protected void clearBackStack() {
        //Override if needed
    }

    /**
     * With a back stack entry, the new fragment is added over the current one, which stays in
     * place underneath and comes back on Back. Without one, the container's contents are replaced.
     * The tag is what `getFragmentIfExist` later searches for.
     */
    public void attachFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (isSubmenuListAdded || addToBackStack) {
            ft.addToBackStack(null);
            ft.add(getFragmentContainerId(), fragment, tag);
        } else {
            ft.replace(getFragmentContainerId(), fragment, tag);
        }
        // `commit` only schedules the transaction, so a lookup by tag made right after this call
        // may not find the fragment yet.
        ft.commit();
    }

    public void attachFragment(Fragment fragment, String tag) {
        attachFragment(fragment, tag, false);
    }

    /**
     * Returns null when no fragment with this tag is currently known to the support fragment
     * manager.
     */
    protected Fragment getFragmentIfExist(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    protected void displayToolbarMode(DrawerManager.ToolbarMode mode) {
        DrawerManager.getInstance().displayToolbarMode(mode);
    }

    protected void setupStatusBar() {
    }

    /**
     * An opaque toolbar keeps the content below it: `setupStatusBarColor(false)` becomes `(false,
     * true)`. A transparent toolbar lets the content slide under it: `true` becomes `(true,
     * false)`.
     */
    public void setupStatusBarColor(boolean transparent) {
        setupStatusBarColor(transparent, !transparent);
    }

    /**
     * Clears the title only when going transparent, then moves the content, recolours the toolbar
     * and passes the same mode to the drawer manager so the drawer matches it.
     */
    public void setupStatusBarColor(boolean transparent, boolean forceHeight) {
        if (transparent)
            clearToolbarText();
        changeToolbarMode(forceHeight);
        getToolbar().setBackgroundColor(transparent ? Color.TRANSPARENT :
                getResources().getColor(R.color.toolbar_color));
        DrawerManager.getInstance().setModeColor(transparent);
    }

    /**
     * Anchors the content view below the toolbar when `forceHeight` is true. Passing 0 as the
     * anchor clears the BELOW rule, so the content starts at the top of the parent behind the
     * toolbar.
     */
    protected void changeToolbarMode(boolean forceHeight) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) (findViewById(R.id.content)).getLayoutParams();
        p.addRule(RelativeLayout.BELOW, forceHeight ? R.id.toolbar_actionbar : 0);
    }

    /**
     * Passes empty strings rather than null, so both still go through `SOHelper.actionBarText`
     * instead of being set to null.
     */
    protected void clearToolbarText() {
        setToolbarTitle("", "");
    }

    @SuppressWarnings("ConstantConditions")
    private void setToolbarTitle(String title, String subtitle) {
        // A null title or subtitle is set directly as null; any other value is first formatted by
        // `SOHelper.actionBarText`.
        if (title == null)
            getToolbar().setTitle(null);
        else
            getToolbar().setTitle(SOHelper.actionBarText(this, title));
        if (subtitle == null)
            getToolbar().setSubtitle(null);
        else
            getToolbar().setSubtitle(SOHelper.actionBarText(this, subtitle));
    }

    /**
     * Logs the tap, runs the action, and then invalidates the options menu so the newly shown
     * screen can rebuild it.
     */
    public void clickMain(MenuAction menu) {
        SOAnalyticsHelper.sendEvent(this, "Menu item", "Tap", menu.getName());
        runMethodFromMenu(menu);
        supportInvalidateOptionsMenu();
    }

    /**
     * Every drawer item is assumed to be a `MenuDrawerItem`. When the action is null or blank,
     * true is returned, which tells the drawer library the click was consumed. Otherwise the
     * toolbar goes back to burger mode and false lets the drawer handle the click as usual.
     */
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        MenuAction menu = ((MenuDrawerItem) drawerItem).getMenu();
        SOAnalyticsHelper.sendEvent(this, "Menu item", "Tap", menu.getName());
        SOAnalyticsHelper.sendEvent(this, "drawer_action_select");
        if (!runMethodFromMenu(menu)) {
            return true;
        }
        DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.BURGER);
        return false;
    }

    /**
     * Dispatches by reflection on the runtime class, so subclass overrides are found. The result
     * is true for any non-null menu with a non-blank action, even when no matching method exists
     * or the invoked method throws. Those reflection failures, including a `NumberFormatException`
     * thrown inside the invoked method and wrapped as `InvocationTargetException`, are only
     * printed.
     */
    private boolean runMethodFromMenu(MenuAction menu) {
        boolean ok = false;
        if (menu != null && !menu.getAction().trim().isEmpty()) {
            ok = true;
            Class<?> base = getClass();
            List<String> menuParams = new ArrayList<>();
            // `showURL` keeps its whole parameter string as a single argument, so commas in a URL
            // do not split it. An empty parameter string gives no argument at all.
            if (menu.getAction().equalsIgnoreCase("showURL")) {
                if (!menu.getParams().isEmpty())
                    menuParams.add(menu.getParams());
            } else
                for (String s : menu.getParams().split(",")) {
                    if (!s.isEmpty())
                        menuParams.add(s);
                }
            List<Object> methodParams = new ArrayList<>();
            methodParams.add(menu);
            methodParams.addAll(menuParams);
            // Exact signature: `MenuAction` followed by one `String` class per parameter. For
            // action "showEvent" with params "5", this is (`MenuAction`, `String`), which matches
            // `showEvent(MenuAction, String)`.
            Class<?>[] methodClasses = new Class<?>[methodParams.size()];
            methodClasses[0] = MenuAction.class;
            for (int i = 1; i < methodParams.size(); i++) {
                methodClasses[i] = methodParams.get(i).getClass();
            }
            // Fallback signature: `MenuAction` followed by a single `String[]`. This matches
            // varargs methods such as `showMap(MenuAction, String...)`, which the exact lookup
            // misses for "showMap" with "3,7".
            List<Object> varArgParams = new ArrayList<>();
            varArgParams.add(menu);
            varArgParams.add(menuParams.toArray(new String[menuParams.size()]));
            Class<?>[] varArgClasses = new Class<?>[varArgParams.size()];
            varArgClasses[0] = MenuAction.class;
            for (int i = 1; i < varArgParams.size(); i++) {
                varArgClasses[i] = varArgParams.get(i).getClass();
            }
            // Before any non-blank action, only the first-registered back-press listener is kept
            // and one back stack entry is popped, so the screen the action adds is not popped
            // with it. This requires at least one registered listener, since get(0) throws on an
            // empty list.
            OnBackPressedListener onBackPressedListener = backPressedListeners.get(0);
            backPressedListeners.clear();
            backPressedListeners.add(onBackPressedListener);
            this.getSupportFragmentManager().popBackStackImmediate();
            try {
                if (methodParams.size() > 0) {
                    // The exact signature is tried first and the varargs one second. So
                    // "showListTrails" with no params reaches the one-argument overload, while
                    // "showListTrails" with "1" fails the exact lookup and falls back to the
                    // varargs overload.
                    if (methodExists(base, menu.getAction(), methodClasses)) {
                        Method method = base.getMethod(menu.getAction(), methodClasses);
                        method.invoke(this, methodParams.toArray());
                    } else {
                        Method method = base.getMethod(menu.getAction(),
                                varArgClasses);
                        method.invoke(this, varArgParams.toArray());
                    }
                } else {
                    Method method = base.getMethod(menu.getAction());
                    method.invoke(this);
                }
            } catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Uses `getMethod`, so it finds only public methods, including inherited ones. Only
     * `NoSuchMethodException` is turned into false; a `SecurityException` propagates to the
     * caller's catch block.
     */
    private boolean methodExists(Class<?> classObj, String methodName,
                                Class<?>[] params) {
        boolean found = false;
        try {
            classObj.getMethod(methodName, params);
            found = true;
        } catch (NoSuchMethodException e) {
        }
        return found;
    }

    //Menu actions
    @Override
    public void onMenuClicked(MenuAction menu) {
        // Same dispatch as `clickMain`, but without the analytics event and without invalidating
        // the options menu.
        runMethodFromMenu(menu);
    }

    /**
     * The `show*` methods below are the targets found by name from `MenuAction` actions. Each must
     * stay public, and its parameters must be `MenuAction` followed by `String`s or a `String`
     * varargs, or the reflective lookup will not find it.
     */
    @Override
    public void showAccount(MenuAction menu) {
        onShowAccount();
    }

    @Override
    public void showContacts(MenuAction menu) {
        onShowContacts(menu);
    }

    @Override
    public void showEvent(MenuAction menu, String params) {
        // A non-numeric parameter throws `NumberFormatException` here; `runMethodFromMenu` catches
        // it as a wrapped invocation failure, and no screen changes.
        onShowEvent(menu, Long.parseLong(params));
    }

    @Override
    public void showEvents(MenuAction menu) {
        onShowEvents(menu);
    }

    @Override
    public void showEventsFavourite(MenuAction menu) {
        onShowEventsFavourite(menu);
    }

    @Override
    public void showEventsTop(MenuAction menu) {
        onShowEventsTop(menu);
    }

    @Override
    public void showHome(MenuAction menu) {
        onShowHome();
    }

    @Override
    public void showHydePark(MenuAction menu, String params) {
        // The parsed id comes first and the menu second, which is the reverse of most `onShow*`
        // methods.
        onShowHydePark(Long.parseLong(params), menu);
    }

    @Override
    public void showList(MenuAction menu, String params) {
        onShowList(Long.parseLong(params));
    }

    @Override
    public void showListElement(MenuAction menu, String params) {
        onShowListElement(Long.parseLong(params));
    }

    @Override
    public void showListTrails(MenuAction menu) {
        onShowListTrails(menu);
    }

    @Override
    public void showListTrails(MenuAction menu, String... params) {
        // Reached only through the varargs fallback in `runMethodFromMenu`, when one or more trail
        // parameters are given.
        onShowListTrails(menu, params);
    }

    @Override
    public void showLogin(MenuAction menu) {
        onShowLogin();
    }

    @Override
    public void showLogout(MenuAction menu) {
        onShowLogout();
    }

    @Override
    public void showMap(MenuAction menu, String... params) {
        // Only a varargs overload exists for `showMap`, so a call with no params also resolves
        // through the `String[]` fallback and arrives here with an empty array.
        onShowMap(menu, params);
    }

    @Override
    public void showMapTrail(MenuAction menu, String params) {
        onShowMapTrail(menu, Long.parseLong(params));
    }

    @Override
    public void showMapTrails(MenuAction menu) {
        onShowMapTrails(menu);
    }

    @Override
    public void showMapPriority(MenuAction menu) {
        onShowMapPriority(menu);
    }

    @Override
    public void showObjects(MenuAction menu, String... params) {
        onShowObjects(menu, params);
    }

    @Override
    public void showObjectOnMap(MenuAction menu, String params) {
        onShowObjectOnMap(menu, Long.parseLong(params));
    }

    @Override
    public void showPolls(MenuAction menu) {
        onShowPolls(menu);
    }

    @Override
    public void showPushMessages(MenuAction menu) {
        onShowPushMessages(menu);
    }

    @Override
    public void showPushSettings(MenuAction menu) {
        onShowPushSettings(menu);
    }

    @Override
    public void showQuests(MenuAction menu) {
        onShowQuests(menu);
    }

    @Override
    public void showQuestsTest(MenuAction menu) {
        onShowQuestsTest(menu);
    }

    @Override
    public void showQuestMap(MenuAction menu, String params) {
        // The quest id is parsed here; the production variant passes false as the test flag to
        // `setupQuestMapView`, and `showQuestMapTest` passes true.
        onShowQuestMap(Long.parseLong(params));
    }

    @Override
    public void showQuestMapTest(MenuAction menu, String params) {
        onShowQuestMapTest(Long.parseLong(params));
    }

    @Override
    public void showSubmenusList(MenuAction menu, String params) {
        // The parameter is the menu position id whose entries the submenu list displays.
        onShowSubmenusList(menu, Long.parseLong(params));
    }

    @Override
    public void showText(MenuAction menu, String params) {
        onShowText(Long.parseLong(params));
    }

    @Override
    public void showURL(MenuAction menu, String url) {
        // Receives the raw parameter string as it was, because `runMethodFromMenu` does not split
        // `showURL`.
        onShowURL(url);
    }

    @Override
    public void showUserResult(MenuAction menu) {
        onShowUserResult(menu);
    }

    @Override
    public void showWeather(MenuAction menu, String lat, String lng) {
        // Expects the parameters "lat,lng", which the comma split turns into two strings. For
        // example, "52.2,21.0" becomes `LatLng(52.2, 21.0)`.
        onShowWeather(menu, new LatLng(Double.parseDouble(lat),
                Double.parseDouble(lng)));
    }

    /**
     * Not part of the interface, but public, so the action "showWeather" with no parameters
     * resolves here and opens the communities map, not a single forecast.
     */
    public void showWeather(MenuAction menu) {
        onShowWeatherCommunitiesMap(menu);
    }

    @Override
    public void showWeatherCommunitiesMap(MenuAction menu) {
        onShowWeatherCommunitiesMap(menu);
    }

    @Override
    public void showBus(MenuAction menu) {
        onShowBus(menu);
    }

    @Override
    public void showWatchSettings(MenuAction menu) {
        onShowWatchSettings(menu);
    }

    @Override
    public void showVideoStream(MenuAction menu, String url) {
        onShowVideoStream(menu, url);
    }

    /**
     * Does nothing when no user is logged in. No `clearBackStack` call is made, so earlier screens
     * stay in place.
     */
    public void onShowAccount() {
        if (UserPreferences.getInstance().hasUser()) {
            attachFragment(WMUserFragment.newInstance(getString(R.string.toolbar_user),
                    UserPreferences.getInstance().getName()), "WMUserFragment", false);
            setupStatusBarColor(false);
        }
    }

    public void onShowContacts(MenuAction menu) {
    }

    /**
     * Opens nothing for an id that `CustomMObjects` does not know; otherwise it opens the event
     * pager at that id.
     */
    public void onShowEvent(MenuAction menu, long eventID) {
        if (CustomMObjects.getEvent(eventID) != null) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMEventsPagerFragment.newInstance(eventID), "WMEventsPagerFragment", false);
        }
    }

    public void onShowEvents(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMEventsListFragment.newInstance(menu.getName(), null),
                "WMEventsListFragment", false);
    }

    public void onShowEventsFavourite(MenuAction menu) {
        setupEventsView(menu, true);
    }

    public void onShowEventsTop(MenuAction menu) {
        setupEventsView(menu, false);
    }

    /**
     * Clears the submenu flag before attaching, so the home screen always replaces the container
     * instead of being pushed. A setting then chooses between the slider home and the default
     * home.
     */
    public void onShowHome() {
        clearBackStack();
        isSubmenuListAdded = false;
        if (CustomMObjects.isSliderToggleEnabled())
            onShowSliderHome();
        else
            onShowDefaultHome();
    }

    /**
     * Reuses the fragment already registered under this tag if there is one, and creates a new one
     * otherwise. It is attached without a back stack entry.
     */
    protected void onShowDefaultHome() {
        Fragment newFragment = getFragmentIfExist("WMHomeFragment");
        if (newFragment == null) {
            newFragment = WMHomeFragment.newInstance(
                    getString(R.string.toolbar_start_title),
                    getString(R.string.toolbar_start_subtitle));
            startFragment = newFragment;
        }
        attachFragment(newFragment, "WMHomeFragment");
    }

    protected void onShowSliderHome() {
        Fragment newFragment = getFragmentIfExist("WMHomeSliderFragment");
        if (newFragment == null) {
            newFragment = WMHomeSliderFragment.newInstance(
                    getString(R.string.toolbar_start_title),
                    getString(R.string.toolbar_start_subtitle));
            startFragment = newFragment;
        }
        attachFragment(newFragment, "WMHomeSliderFragment");
    }

    /**
     * Unlike most menu screens, this one is always pushed onto the back stack and skips
     * `clearBackStack` and the toolbar colour change.
     */
    public void onShowHydePark(long page_id, MenuAction menu) {
        attachFragment(WMHydeparkFragment.newInstance(
                page_id, menu.getName()), "WMHydeparkFragment", true);
    }

    /**
     * Looks up the list before anything else, since the analytics event and the title both use its
     * name.
     */
    public void onShowList(long listID) {
        lists list = CustomMObjects.getList(listID);
        SOAnalyticsHelper.sendEvent(this, "List", "Show", list.getName());
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMListFragment.newInstance(list.getName(), null, listID),
                "WMListFragment", false);
    }

    /**
     * Opens the pager at the element's id only when the element exists; an unknown id leaves the
     * screen unchanged.
     */
    public void onShowListElement(long elementID) {
        lists_elements element = CustomMObjects.getListElement(elementID);
        if (element != null) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMListElementPagerFragment.newInstance(element.getId()),
                    "WMListElementPagerFragment", false);
        }
    }

    public void onShowListTrails(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMTrailsListFragment.newInstance(menu.getName(), null),
                "WMTrailsListFragment", false);
    }

    /**
     * Parses every parameter as a trail type id. For example, "1,4" gives types {1, 4}; no
     * parameters fall back to the unfiltered list.
     */
    public void onShowListTrails(MenuAction menu, String... params) {
        if (params.length == 0)
            onShowListTrails(menu);
        else {
            long[] types = new long[params.length];
            for (int i = 0; i < types.length; i++)
                types[i] = Long.parseLong(params[i]);
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMTrailsListFragment.newInstance(menu.getName(), null, types),
                    "WMTrailsListFragment", false);
        }
    }

    /**
     * When a user is already logged in, `logOutPrompt` is called with the user's name instead of
     * showing the login form.
     */
    public void onShowLogin() {
        if (!UserPreferences.getInstance().hasUser()) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMLoginFragment.
                            newInstance(getString(R.string.toolbar_login), null),
                    "WMLoginFragment", false);
        } else
            logOutPrompt(UserPreferences.getInstance().getName());
    }

    /**
     * Empty here; subclasses override it to ask for confirmation before logging out.
     */
    protected void logOutPrompt(String name) {
    }

    /**
     * Shares `onShowLogin`, whose logged-in branch leads to `logOutPrompt`.
     */
    public void onShowLogout() {
        onShowLogin();
    }

    /**
     * All the object map variants share the tag "ObjectsMapFragment", so a lookup by tag cannot
     * tell which variant is current.
     */
    public void onShowMap(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ObjectsPagerMapFragment.newInstance(menu.getName(),
                null, false), "ObjectsMapFragment", false);
    }

    /**
     * Parses each parameter as a category id, for example "2,5" gives {2, 5}, and builds the
     * category map; no parameters fall back to the plain map.
     */
    public void onShowMap(MenuAction menu, String... params) {
        if (params.length == 0)
            onShowMap(menu);
        else {
            long[] types = new long[params.length];
            for (int i = 0; i < types.length; i++)
                types[i] = Long.parseLong(params[i]);
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(ObjectsPagerMapFragment.newCategoryInstance(menu.getName(),
                    null, types, false), "ObjectsMapFragment", false);
        }
    }

    /**
     * Same container handling as `onShowMap`, but built with the priority factory.
     */
    public void onShowMapPriority(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ObjectsPagerMapFragment.newPriorityInstance(menu.getName(),
                null, false), "ObjectsMapFragment", false);
    }

    /**
     * Does nothing when the trail id is unknown.
     */
    public void onShowMapTrail(MenuAction menu, long trail_id) {
        trails trail = CustomMObjects.getTrail(trail_id);
        if (trail != null) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(TrailPointMapCheckedFragment.newInstance(menu.
                            getName(), null, trail_id),
                    "TrailPointMapCheckedFragment", false);
        }
    }

    public void onShowMapTrails(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(TrailMapCheckedFragment.newInstance(menu.getName(), null),
                "TrailMapCheckedFragment", false);
    }

    /**
     * Built like `onShowMap`, except that the last factory argument is true instead of false.
     */
    public void onShowObjects(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(ObjectsPagerMapFragment.newInstance(menu.getName(),
                null, true), "ObjectsMapFragment", false);
    }

    /**
     * Pushes the object screen onto the back stack after `clearBackStack`, and leaves the toolbar
     * colour as it was.
     */
    public void onShowObject(long objectID){
        clearBackStack();
        attachFragment(ObjectFragment.newInstance(objectID), "ObjectFragment", true);
    }

    /**
     * Same parsing as the `onShowMap` varargs overload, but with the last factory argument true.
     */
    public void onShowObjects(MenuAction menu, String... params) {
        if (params.length == 0)
            onShowObjects(menu);
        else {
            long[] types = new long[params.length];
            for (int i = 0; i < types.length; i++)
                types[i] = Long.parseLong(params[i]);
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(ObjectsPagerMapFragment.newCategoryInstance(menu.getName(),
                    null, types, true), "ObjectsMapFragment", false);
        }
    }

    public void onShowObjectOnMap(MenuAction menu, long params) {
        // Delegates to `showSingleMapObject`; the menu is not used.
        showSingleMapObject(params);
    }

    public void onShowPolls(MenuAction menu) {
        // No `clearBackStack` call or toolbar colour change; the survey list replaces the
        // container unless the submenu flag is set.
        attachFragment(SurveyListFragment.newInstance(menu.getName()), "FragmentListSurvey", false);
    }

    public void onShowPushMessages(MenuAction menu) {
    }

    public void onShowPushSettings(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMPushSettingsFragment.newInstance(menu.getName(), null),
                "WMPushSettingsFragment", false);
    }

    /**
     * The test and production variants differ only in the last factory argument.
     */
    public void onShowQuests(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMQuestsListFragment.newInstance(menu.getName(), null, false),
                "WMQuestsListFragment", false);
    }

    public void onShowQuestsTest(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMQuestsListFragment.newInstance(menu.getName(), null, true),
                "WMQuestsListFragment", false);
    }

    public void onShowQuestMap(long quest_id) {
        setupQuestMapView(quest_id, false);
    }

    public void onShowQuestMapTest(long quest_id) {
        setupQuestMapView(quest_id, true);
    }

    public void onShowSpeakers(long speaker_id) {
        attachFragment(WMListElementFragmentPeople.newInstance(speaker_id),
                "WMListElementFragmentPeople", true);
    }

    /**
     * Returns without effect when the menu is null or the position id is unknown. Otherwise it
     * sets the flag before attaching, so this list and every later screen are pushed onto the back
     * stack until `onShowHome` clears the flag.
     */
    public void onShowSubmenusList(MenuAction menu, long position_on_menu_id) {
        if (menu == null || CustomMObjects.getMenu(position_on_menu_id) == null)
            return;
        isSubmenuListAdded = true;
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMMenuListFragment.newInstance(menu.getName(), null, position_on_menu_id),
                "WMMenuListFragment", false);
    }

    /**
     * Opens nothing and sends no analytics event for an unknown page id.
     */
    public void onShowText(long page_id) {
        pages page = CustomMObjects.getPage(page_id);
        if (page != null) {
            SOAnalyticsHelper.sendEvent(this, "Page", "Show", page.getName());
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMPageFragment.newInstance(page.getName(), null,
                    page_id), "SOPageFragment", false);
        }
    }

    /**
     * Hands the string to `SOHelper.openURL`; no fragment is attached.
     */
    public void onShowURL(String url) {
        SOHelper.openURL(this, url);
    }

    /**
     * When nobody is logged in, the login screen is shown with a callback, and that callback opens
     * the results after a successful login. The menu is captured by the callback, which is why it
     * is final.
     */
    public void onShowUserResult(final MenuAction menu) {
        if (!UserPreferences.getInstance().hasUser()) {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMLoginFragment.newInstance(getString(R.string.toolbar_login), null,
                    new WMLoginFragment.LoginCallback() {
                        @Override
                        public void onLoginCompleted() {
                            clearBackStack();
                            setupStatusBarColor(false);
                            attachFragment(WMUserResultsFragment.newInstance(menu.getName(), null),
                                    "WMUserResultsFragment", false);
                        }
                    }), "WMLoginFragment", false);
        } else {
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(WMUserResultsFragment.newInstance(menu.getName(), null),
                    "WMUserResultsFragment", false);
        }
    }

    /**
     * Used by the two-parameter `showWeather` action after the coordinates have been parsed.
     */
    public void onShowWeather(MenuAction menu, LatLng latLng) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMWeatherFragment.newInstance(menu.getName(), null, latLng),
                "WMWeatherFragment", false);
    }

    public void onShowWeatherCommunitiesMap(MenuAction menu) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WeatherMapFragment.newInstance(menu.getName(), null),
                "WeatherMapFragment", false);
    }

    public void onShowBus(MenuAction menu) {
    }

    public void onShowWatchSettings(MenuAction menu) {
    }

    public void onShowVideoStream(MenuAction menu, String url) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMVideoStreamFragment.newInstance(menu.getName(), null, url),
                "WMVideoStreamFragment", false);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onLocationChanged() {
    }

    /**
     * Shared by the favourite and top event actions; only the `onlyFavourite` flag differs.
     */
    protected void setupEventsView(MenuAction menu, boolean onlyFavourite) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMProgramFragment.newInstance(menu.getName(),
                        null, onlyFavourite),
                "WMProgramFragment", false);
    }

    /**
     * Pushes the program vote screen onto the back stack after `clearBackStack`.
     */
    public void setupEventsProgramView(long position_on_menu_id) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMEventProgramVoteFragment.newInstance(position_on_menu_id),
                "WMEventProgramFragment", true);
    }

    /**
     * Sets the given element fragment as the target with request code 0, so the vote screen can
     * report back to it.
     */
    public void setupEventsProgramView(long position_on_menu_id,
                                       EventElementFragment eventElementFragment) {
        clearBackStack();
        setupStatusBarColor(false);
        Fragment fragment = WMEventProgramVoteFragment.newInstance(position_on_menu_id);
        fragment.setTargetFragment(eventElementFragment, 0);
        attachFragment(fragment, "WMEventProgramFragment", true);
    }

    /**
     * Does nothing when `MObjects` has no quest with this id. This private overload attaches
     * without a back stack entry, unlike the public one-argument `setupQuestMapView`.
     */
    private void setupQuestMapView(long questId, boolean testMode) {
        quests quest = MObjects.getQuest(questId);
        if (quest != null) {
            SOAnalyticsHelper.sendEvent(this, "Quest", "Show", quest.getName());
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(SOQuestFragment.newInstance(quest.getName(), null,
                    questId, testMode), "SOQuestFragment", false);
        }
    }

    /**
     * Same screen as `onShowVideoStream`, but with an explicit title and pushed onto the back
     * stack.
     */
    public void setupStreamView(String title, String url) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMVideoStreamFragment.newInstance(title, null, url),
                "WMVideoStreamFragment", true);
    }

    /**
     * Subclasses can return their own submenu activity class here.
     */
    protected Class<? extends SubMenuActivity> getSubMenuClass() {
        return SubMenuActivity.class;
    }

    /**
     * Entry point for opening an object directly. It closes the activity with the fade animation
     * when the object is unknown, and otherwise shows that object on the map.
     */
    public void onObjectIntent(long objectID) {
        objects object = MObjects.getObject(objectID);
        if (object == null)
            finish();
        else {
            clearBackStack();
            attachFragment(ObjectsPagerMapFragment.newObjectInstance(getString(R.string.toolbar_map),
                    null, objectID, false), "ObjectsMapFragment", false);
            setupStatusBarColor(false);
        }
    }

    /**
     * Closes the activity when the trail is unknown; otherwise it opens the trail's point map.
     */
    public void onTrailIntent(long trailID) {
        trails trail = CustomMObjects.getTrail(trailID);
        if (trail == null)
            finish();
        else {
            clearBackStack();
            attachFragment(TrailPointMapCheckedFragment.newInstance(trail.getName(), null, trailID, true),
                    "TrailPointMapCheckedFragment", false);
            setupStatusBarColor(false);
        }
    }

    /**
     * Opens the trail map at a given point. Unlike `onTrailIntent`, an unknown trail leaves the
     * activity open and the screen unchanged.
     */
    public void onTrailPointIntent(long trailID, long pointID) {
        trails trail = CustomMObjects.getTrail(trailID);
        if (trail != null) {
            clearBackStack();
            attachFragment(TrailPointMapCheckedFragment.newInstance(trail.getName(), null, trailID,
                    pointID, true), "TrailPointMapCheckedFragment", false);
            setupStatusBarColor(false);
        }
    }

    /**
     * Replaces the container with the map centred on one object. The toolbar colour is set after
     * attaching, which works because `attachFragment` only schedules the transaction.
     */
    public void showSingleMapObject(long objectId) {
        clearBackStack();
        attachFragment(ObjectsPagerMapFragment.newObjectInstance(getString(R.string.toolbar_map),
                null, objectId, false), "ObjectsMapFragment", false);
        setupStatusBarColor(false);
    }

    /**
     * Same map as `showSingleMapObject`, but pushed onto the back stack without clearing it first.
     */
    public void setupSingleMapObject(long objectID) {
        attachFragment(ObjectsPagerMapFragment.newObjectInstance(getString(R.string.toolbar_map),
                null, objectID, false), "ObjectsMapFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * Public overload that always runs in production mode and pushes the quest screen onto the
     * back stack.
     */
    public void setupQuestMapView(long quest_id) {
        quests quest = MObjects.getQuest(quest_id);
        if (quest != null) {
            SOAnalyticsHelper.sendEvent(this, "Quest", "Show", quest.getName());
            clearBackStack();
            setupStatusBarColor(false);
            attachFragment(SOQuestFragment.newInstance(quest.getName(), null, quest_id, false),
                    "SOQuestFragment", true);
        }
    }

    /**
     * Opens the details of one point of the quest, pushed on top of the current screen.
     */
    public void setupQuestPointDetailsView(quests quest, quests_points point) {
        attachFragment(SOQuestPointDetailsFragment.newInstance(point.getName(), null,
                quest.getId(), point.getId()), "SOQuestPointDetailsFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * `popBackStack` is scheduled before the new transaction is committed, so the top entry is
     * removed first and the point screen takes its place in the stack instead of stacking on it.
     */
    public void setupQuestPointView(quests_points pointID) {
        quests quest = MObjects.getQuest(pointID.getQuest_id());
        getSupportFragmentManager().popBackStack();
        attachFragment(SOQuestPointFragment.newInstance(quest.getName(), pointID.getName(),
                pointID.getId()), "SOQuestPointFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * A null point opens the scanner for the whole quest; otherwise the scanner is opened for that
     * point.
     */
    public void setupScannerView(quests quest, quests_points point) {
        if (point == null)
            attachFragment(SOQuestPointScanner.newInstance(quest.getName(), null,
                    quest.getId()), "SOQuestPointScanner", true);
        else
            attachFragment(SOQuestPointScanner.newInstance(quest.getName(),
                    point.getName(), quest.getId(), point.getId()),
                    "SOQuestPointScanner", true);
        setupStatusBarColor(false);
    }

    /**
     * The response string is passed through to the high-scores fragment as it is.
     */
    public void setupHighScoresView(String title, String response) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMHighScoresFragment.newInstance(title, null, response),
                "WMHighScoresFragment", true);
    }

    /**
     * Pushes the list element pager only when the element exists, and keeps the current back
     * stack.
     */
    public void setupListElementView(long list_id, long element_id, long position_on_menu_id) {
        lists_elements element = CustomMObjects.getListElement(element_id);
        if (element != null) {
            setupStatusBarColor(false);
            attachFragment(WMListElementPagerFragment.newInstance(list_id, element_id,
                            position_on_menu_id),
                    "WMListElementPagerFragment", true);
        }
    }

    /**
     * Pushes the event pager only when `CustomMObjects` knows the event.
     */
    public void setupEventView(String title, long element_id, long position_on_menu_id) {
        events element = CustomMObjects.getEvent(element_id);
        if (element != null) {
            setupStatusBarColor(false);
            attachFragment(WMEventsPagerFragment.newInstance(title, element_id,
                            position_on_menu_id),
                    "WMEventsPagerFragment", true);
        }
    }

    /**
     * Pushes the events list for one menu position onto the back stack.
     */
    public void setupCommunityEvents(String title, String subtitle, long position_on_menu_id) {
        setupStatusBarColor(false);
        attachFragment(WMEventsListFragment.newInstance(title, subtitle,
                        position_on_menu_id),
                "WMEventsListFragment", true);
    }

    /**
     * The badges list is handed on to the verify screen, which is registered under the tag
     * "SOQuestResultsFragment".
     */
    public void setupQuestResultsVerifyView(quests quest, List<quests_badges> badges) {
        attachFragment(SOQuestResultsVerifyFragment.newInstance(quest.getName(), null,
                quest.getId(), badges), "SOQuestResultsFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * Pushes the quest screen for an already loaded quest, with the test flag as given.
     */
    public void setupQuestMapView(quests quest, boolean testMode) {
        attachFragment(SOQuestFragment.newInstance(quest.getName(), null,
                quest.getId(), testMode), "SOQuestFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * Pushes the received-badges screen for the given quest and badges.
     */
    public void setupBadgesReceivedView(quests quest, List<quests_badges> badges) {
        attachFragment(SOQuestBadgesReceivedFragment.newInstance(quest.getName(), null,
                quest.getId(), badges), "SOQuestBadgesReceivedFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * The caller chooses whether the community map is pushed or replaces the container.
     */
    public void setupMapCommunityView(boolean backStack, long communityId) {
        attachFragment(ObjectsPagerMapFragment.newCommunityInstance(getString(R.string.toolbar_map),
                null, communityId, false), "ObjectsMapFragment", backStack);
        setupStatusBarColor(false);
    }

    /**
     * Looks up the list for its name, logs it, and pushes the list screen for that menu position
     * without clearing the back stack.
     */
    public void setupNewsView(long listID, long position_on_menu_id) {
        lists list = CustomMObjects.getList(listID);
        SOAnalyticsHelper.sendEvent(this, "List", "Show", list.getName());
        Log.d("setupNewsView", listID + " " + position_on_menu_id);
        setupStatusBarColor(false);
        attachFragment(WMListFragment.newInstance(list.getName(),
                        null, listID, position_on_menu_id),
                "WMListFragment", true);
    }

    /**
     * Sets the favourite-events fragment as the target with request code 0, so the note editor can
     * return its result to it.
     */
    public void setupNote(boolean newNote, Note note, int currentPosition,
                          EventElementFavoriteFragment eventElementCommunityFragment) {
        Fragment fragment = EventNoteFragment.newInstance(newNote, note, currentPosition);
        fragment.setTargetFragment(eventElementCommunityFragment, 0);
        attachFragment(fragment, "EventNoteFragment", true);
    }

    /**
     * The no-argument factory is used; the target is set up the same way as in the other overload.
     */
    public void setupNote(EventElementFavoriteFragment eventElementCommunityFragment) {
        Fragment fragment = EventNoteFragment.newInstance();
        fragment.setTargetFragment(eventElementCommunityFragment, 0);
        attachFragment(fragment, "EventNoteFragment", true);
    }

    /**
     * Pushes a forecast for the given coordinates onto the back stack.
     */
    public void setupWeatherView(String title, LatLng latLng) {
        setupStatusBarColor(false);
        attachFragment(WMWeatherFragment.newInstance(title, null,
                        latLng), "WMWeatherFragment",
                true);
    }

    /**
     * Unlike the other `setup*` methods, this one asks for no back stack entry.
     */
    public void setupWeatherMap() {
        setupStatusBarColor(false);
        attachFragment(WeatherMapFragment.newInstance(getString(R.string.toolbar_weather),
                        null), "WeatherMapFragment",
                false);
    }

    /**
     * Reuses the given fragment or creates one when it is null, and returns it so the caller can
     * keep the same instance for the next call.
     */
    public WMMapSettingsFragment setupMapSettingsView(WMMapSettingsFragment fragment) {
        if (fragment == null)
            fragment = WMMapSettingsFragment.newInstance(
                    getString(R.string.toolbar_map_settings), null);
        attachFragment(fragment, "WMMapSettingsFragment", true);
        setupStatusBarColor(false);
        return fragment;
    }

    /**
     * Pushes the trail's point map without clearing the back stack.
     */
    public void setupTrailPointsView(String title, long trail_id) {
        attachFragment(TrailPointMapCheckedFragment.newInstance(title, null, trail_id),
                "TrailPointMapCheckedFragment", true);
        setupStatusBarColor(false);
    }

    /**
     * Opens a fixed web address with an `ACTION_VIEW` intent; the overridden `startActivity` adds
     * the fade animation.
     */
    private void setupNewsView() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://social.example/page"));
        startActivity(browserIntent);
    }

    /**
     * Subclasses show the plan list in the toolbar, report the choice to `clickListener`, and
     * start at `index`.
     */
    public abstract void addSpinnerToToolbar(List<String> plans, PlanChooser clickListener, long index);

    /**
     * Like `onShowAccount`, but the user screen is pushed onto the back stack.
     */
    public void setupUserView() {
        if (UserPreferences.getInstance().hasUser()) {
            attachFragment(WMUserFragment.newInstance(getString(R.string.toolbar_user),
                            UserPreferences.getInstance().getName()),
                    "WMUserFragment", true);
            setupStatusBarColor(false);
        }
    }

    /**
     * The tag is the literal string "WMPhotoUploadFragment.TAG", so any lookup has to use that
     * exact text.
     */
    public void setupUserAvatarView() {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMPhotoUploadFragment.newInstance(
                getString(R.string.toolbar_upload_media), null),
                "WMPhotoUploadFragment.TAG", true);
    }

    /**
     * Sets the user fragment as the target so the upload screen can pass its result back to it.
     */
    public void setupUserAvatarView(WMUserFragment wmUserFragment) {
        clearBackStack();
        setupStatusBarColor(false);
        WMPhotoUploadFragment fragment = WMPhotoUploadFragment.newInstance(
                getString(R.string.toolbar_upload_media), null);
        fragment.setTargetFragment(wmUserFragment, 0);
        attachFragment(fragment, "WMPhotoUploadFragment.TAG", true);
    }

    /**
     * Pushes the survey for the given id after `clearBackStack`.
     */
    public void setupPoll(String title, long id) {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(SurveyFragment.newInstance(title, id), "SurveyFragment", true);
    }

    /**
     * Every single-argument `startActivity` call from this activity, including `setupNewsView`,
     * gets the fast fade transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    /**
     * Closing the activity, also from `onObjectIntent` and `onTrailIntent`, uses the same fade
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.faster_fade_in, R.anim.faster_fade_out);
    }

    /**
     * Opens the quest list in test mode under the fixed title "TEST".
     */
    public void drawerShowTestQuests() {
        clearBackStack();
        setupStatusBarColor(false);
        attachFragment(WMQuestsListFragment.newInstance("TEST", null, true),
                "WMQuestsListFragment", false);
    }

    /**
     * Empty here; it exists so subclasses can override it.
     */
    public void refreshFragmentList() {

    }
}
