/*
 * Main screen of the event app: on top of MainActivity it builds the navigation drawer from stored
 * menus and turns each menu action into a fragment attached in the content area. On request it
 * also puts a plan-selection spinner into the toolbar and removes it again whenever another
 * fragment is attached or back is pressed, with root marking whether the spinner is present and
 * isUserClick filtering out the spinner's setup callback. Coupon access is initialised in
 * onCreate, and startService launches the app's chat service.
 */
package pl.wm.event_demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.libraries.drawer.CustomDividerDrawerItem;
import pl.wm.coreguide.libraries.drawer.CustomPrimaryDrawerItem;
import pl.wm.coreguide.libraries.drawer.DrawerItemFactory;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.events.program.WMEventProgramVoteFragment;
import pl.wm.coreguide.modules.events.program.WMProgramFragment;
import pl.wm.coreguide.modules.hydepark.WMHydeparkFragment;
import pl.wm.coreguide.modules.lists.WMListFragment;
import pl.wm.coreguide.modules.news.NewsFragment;
import pl.wm.coreguide.modules.plan.ObjectsPlanFragment;
import pl.wm.coreguide.modules.plan.PlanChooser;
import pl.wm.coupons.DealsListFragment;
import pl.wm.coupons.DealsMenuActionsLauncher;
import pl.wm.coupons.api.client.CouponConnection;
import pl.wm.database.lists;
import pl.wm.database.menus;
import pl.wm.mobilneapi.dao.MenuAction;

public class EventDemoActivity extends MainActivity implements DrawerItemFactory, DealsMenuActionsLauncher {

    /**
     * Stays false until the spinner's first selection callback, which comes from setup; reset
     * together with root whenever the spinner is removed.
     */
    private boolean isUserClick = false;
    /**
     * Non-null exactly while the spinner layout is attached to the toolbar; addSpinnerToToolbar
     * builds it only when null.
     */
    private RelativeLayout root;
    /**
     * Stored when the spinner is built; the selection listener calls the chooser parameter
     * captured at that time.
     */
    PlanChooser planChooser;
    private View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CouponConnection.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setupDrawer() {
        DrawerManager.getInstance().setupToolbar(this, toolbar).setupDrawer(this, this);
    }

    @Override
    public void startService() {
        Intent intent = new Intent(getApplicationContext(), EventDemoChatService.class);
        startService(intent);
    }

    @Override
    public ArrayList<IDrawerItem> getDrawerItems(Context context) {
        ArrayList<IDrawerItem> result = new ArrayList<>();
        // Only menus loaded with the argument 1 are used; headers and elements become icon entries
        // in the events icon font, separators become dividers, and any other kind is left out.
        for (menus menu : CustomMObjects.getAllMenus(context, 1)) {
            if (menu.isHeader() || menu.isElement()) {
                result.add(new CustomPrimaryDrawerItem(menu) {
                    @Override
                    protected String getIconFontName(Context context) {
                        return context.getString(R.string.font_fontello_events);
                    }
                });
            } else if (menu.isSeparator()) {
                result.add(new CustomDividerDrawerItem());
            }
        }
        return result;
    }

    @Override
    public void onShowHome() {
        // Home is the full program list: no menu, so the default title, and not restricted to
        // favourites.
        setupEventsView(null, false);
    }

    @Override
    protected void setupEventsView(MenuAction menu, boolean onlyFavourite) {
        // Clears the back stack so the program view becomes the root screen.
        clearBackStack();
        setupStatusBarColor(false);
        String title;
        if (menu != null) {
            // One specific menu name gets the localised my-program title instead; any other name
            // is shown as is.
            if (menu.getName().equals("M\u00f3j program")) {
                title = getString(R.string.toolbar_my_event);
            } else {
                title = menu.getName();
            }
        } else {
            title = getString(R.string.toolbar_event);
        }
        Fragment fragment = WMProgramFragment.newInstance(title, null, onlyFavourite);
        attachFragment(fragment, "WMProgramFragment", false);
    }

    @Override
    public void setupEventsProgramView(long id) {
        clearBackStack();
        setupStatusBarColor(false);
        String title = getString(R.string.toolbar_event);
        Fragment fragment = WMEventProgramVoteFragment.newInstance(title, id);
        attachFragment(fragment, "WMEventProgramFragment", true);
    }

    @Override
    public void addSpinnerToToolbar(List<String> items, PlanChooser chooser, long object_id) {
        // Runs only when no spinner is showing, so repeated calls while it is visible neither
        // rebuild it nor replace the chooser.
        if (root == null) {
            isUserClick = false;
            LayoutInflater vi = LayoutInflater.from(this);
            v = vi.inflate(R.layout.plan_toolbar_layout, null);
            final Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
            root = (RelativeLayout) v.findViewById(R.id.root);
            ArrayAdapter<String> planAdapter = new ArrayAdapter<String>(EventDemoActivity.this, R.layout.spinner_item, android.R.id.text1);
            planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(planAdapter);
            for (String item : items) {
                planAdapter.add(item);
            }
            planAdapter.notifyDataSetChanged();
            // Preselects the entry equal to the name of the object behind the place for object_id;
            // lastIndexOf picks the last entry if names repeat.
            if (CustomMObjects.getObject_places(object_id) != null) {
                String object_object_name = CustomMObjects.getObject_places(object_id).getObjects().getName();
                spinner.setSelection(items.lastIndexOf(object_object_name));
            }
            TextView arrow = (TextView) v.findViewById(R.id.arrow);
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the arrow opens the spinner's dropdown as if the spinner itself were
                    // tapped.
                    spinner.performClick();
                }
            });
            planChooser = chooser;
            // The first selection event comes from setting up the spinner, not from the user
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Later selections pass the spinner position to the chooser, so positions
                    // follow the order of items.
                    if (isUserClick) {
                        chooser.onObjectClicked(position);
                    }
                    isUserClick = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            toolbar.addView(root);
        }
    }

    @Override
    public void attachFragment(Fragment fragment, String TAG) {
        super.attachFragment(fragment, TAG);
        // Any fragment change drops the spinner and resets the flag, so the next
        // addSpinnerToToolbar builds a fresh one and skips its new setup callback.
        if (root != null) {
            toolbar.removeView(root);
            root = null;
            isUserClick = false;
        }
    }

    @Override
    public void attachFragment(Fragment fragment, String TAG, boolean isTransactional) {
        super.attachFragment(fragment, TAG, isTransactional);
        // Same cleanup as the two-argument overload.
        if (root != null) {
            toolbar.removeView(root);
            root = null;
            isUserClick = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Removed before super so the spinner is gone whatever screen back returns to.
        if (root != null) {
            toolbar.removeView(root);
            root = null;
            isUserClick = false;
        }
        super.onBackPressed();
    }

    @Override
    public void onShowEventsFavourite(MenuAction menu) {
        setupEventsView(menu, true);
    }

    @Override
    protected boolean isLastFragment(Fragment fragment) {
        // Only the full program view counts as the last fragment; the favourites-only program and
        // every other fragment do not.
        if (fragment instanceof WMProgramFragment) {
            if (!((WMProgramFragment) fragment).isOnlyFavourites()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShowMapTrails(MenuAction menu) {
    }

    @Override
    public void onShowHydePark(long id, MenuAction menu) {
        String title;
        if (menu != null) {
            // The menu name wins as title; without a menu the chat string is used.
            title = menu.getName();
        } else {
            title = getString(R.string.chat);
        }
        Fragment fragment = WMHydeparkFragment.newInstance(id, title);
        attachFragment(fragment, "WMHydeparkFragment", false);
    }

    @Override
    public void setupNewsView(long id, long menuId) {
        String title = getString(R.string.toolbar_action_community_news);
        Fragment fragment = NewsFragment.newInstance(id, title);
        attachFragment(fragment, "NewsFragment", true);
    }

    @Override
    public void onShowList(long id) {
        lists list = CustomMObjects.getList(id);
        // The list must exist, because its name is read for the analytics event before any branch.
        SOAnalyticsHelper.sendEvent(EventDemoActivity.this, "List", "Show", list.getName());
        // List 138 opens the objects plan; the random suffix gives each opening its own fragment
        // tag.
        if (id == 138) {
            String title = getString(R.string.object_map);
            Fragment fragment = ObjectsPlanFragment.newInstance(title);
            attachFragment(fragment, "ObjectsPlanFragment" + new Random().nextFloat(), false);
        } else {
            // News-type lists show the news feed, all others a generic list titled with the list
            // name.
            if (list.isNewsType()) {
                String title = getString(R.string.toolbar_action_community_news);
                Fragment fragment = NewsFragment.newInstance(id, title);
                attachFragment(fragment, "NewsFragment", false);
            } else {
                Fragment fragment = WMListFragment.newInstance(list.getName(), null, id);
                attachFragment(fragment, "WMListFragment", false);
            }
        }
    }

    @Override
    public void refreshFragmentList() {
        super.refreshFragmentList();
        // After the base refresh the view returns to the full program, as on home.
        onShowHome();
    }

    @Override
    public void showDeals(MenuAction menu) {
        // menu must be non-null because its name becomes the deals title.
        DealsListFragment fragment = DealsListFragment.newInstance(menu.getName(), null);
        attachFragment(fragment, "DealsListFragment", false);
    }
}
