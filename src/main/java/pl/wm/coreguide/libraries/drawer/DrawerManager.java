/*
 * Runs the app's navigation drawer and toolbar navigation button as one shared instance.
 * setupDrawer has to run before most other calls: it builds the user profile from UserPreferences,
 * an account header with home, account and login actions, the item list from a DrawerItemFactory
 * and then the drawer itself, and attaches the activity as item click listener when it can be one.
 * setupToolbar installs an animated navigation icon whose clicks are routed by the current
 * ToolbarMode, and displayToolbarMode switches that mode together with the drawer lock.
 * refreshProfile, updateProfile and refresh rebuild the header profile and the items after user or
 * menu data change.
 */
package pl.wm.coreguide.libraries.drawer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.login.WMLoginFragment;
import pl.wm.database.menus;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class DrawerManager implements DrawerItemFactory {

    private static final long HEADER_CLICK_DURATION = 5000L;

    /**
     * Created by the first getInstance call; it keeps the activity, drawer and toolbar from the
     * latest setup calls.
     */
    private static DrawerManager _instance;

    /**
     * Navigation icon states; iconStateFromToolbarMode maps each one to the MaterialMenuDrawable
     * icon of the same name.
     */
    public enum ToolbarMode {
        BURGER,
        ARROW,
        X,
        CHECK;

        @Override
        public String toString() {
            return this == BURGER ? "BURGER" :
                    this == ARROW ? "ARROW" :
                            this == X ? "X" :
                                    this == CHECK ? "CHECK" :
                                            "NIC";
        }
    }

    private BaseActivity activity;
    private Toolbar toolbar;
    private DrawerItemFactory drawerItemFactory;
    /**
     * The built drawer, null until setupDrawer runs; open, close and refresh check for that, while
     * setDraweItemClickListener, displayToolbarMode and isClose need setupDrawer to have run
     * first.
     */
    private Drawer result;
    private AccountHeader headerResult;
    private ProfileDrawerItem profile;
    /**
     * Current navigation mode, set to BURGER by setupDrawer; it decides what a navigation click
     * does.
     */
    private ToolbarMode activeMode;
    private MaterialMenuDrawable materialMenu;
    private View.OnClickListener additionalClickListener;
    /**
     * Listeners offered each navigation click before the built-in action;
     * registerToolbarMenuListener keeps out duplicates.
     */
    private List<OnToolbarMenuListener> menuListenerList = new ArrayList<>();

    /**
     * Item list last given to the drawer; refresh replaces it.
     */
    private ArrayList<IDrawerItem> items;
    private final Handler handler = new Handler();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DrawerManager getInstance() {
        if(_instance == null) {
            _instance = new DrawerManager();
        }

        return _instance;
    }

    /**
     * Uses this manager as its own item factory, so the items come from the stored menu records.
     */
    public void setupDrawer(BaseActivity activity) {
        setupDrawer(activity, this);
    }

    /**
     * Order matters: the activity is stored before getUserProfile reads its strings and before the
     * header callbacks use it, the header is built before the drawer that embeds it, and the
     * drawer exists before setupListener attaches the click listener. A second call replaces the
     * drawer, header and items.
     */
    public void setupDrawer(BaseActivity activity, DrawerItemFactory drawerItemFactory) {
        this.activity = activity;
        this.drawerItemFactory = drawerItemFactory;

        profile = getUserProfile();

        // The cast is needed because the inherited builder methods return AccountHeaderBuilder,
        // while withAvatarOnClick exists only on the custom builder.
        headerResult = ((CustomAccountHeaderBuilder) new CustomAccountHeaderBuilder()
            .withActivity(activity)
            .withAccountHeader(R.layout.drawer_header)
            .withPaddingBelowHeader(false)
            .addProfiles(profile)
            .withAlternativeProfileHeaderSwitching(false)
            .withCurrentProfileHiddenInList(false)
            .withSelectionListEnabledForSingleProfile(false)
            .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                @Override
                public boolean onClick(View view, IProfile profile) {
                    // Tapping the header's selection area shows home and closes the drawer.
                    activity.onShowHome();
                    DrawerManager.this.close();
                    return false;
                }
        }).withProfileImagesClickable(false)).withAvatarOnClick(new DrawerHeaderAvatar() {
                @Override
                public void onAvatarClicked() {
                    // A logged-in user goes to the account screen; anyone else gets the login
                    // fragment. The drawer closes in both cases.
                    if (UserPreferences.getInstance().hasUser()) {
                        activity.onShowAccount();
                    } else {
                        login();
                    }
                    DrawerManager.this.close();
                }
            }).build();

        items = getDrawerItems();

        // Item clicks are not wired here; setupListener does that after build.
        result = new DrawerBuilder(activity)
                .withActivity(activity)
                .withActionBarDrawerToggleAnimated(true)
                .withActionBarDrawerToggle(false)
                .withTranslucentStatusBar(true)
                .withDisplayBelowStatusBar(activity.getResources().getBoolean(R.bool.drawer_below_statusbar))
                .withSelectedItem(-1)
                .withHeaderClickable(true)
                .withAccountHeader(headerResult)
                .withDrawerItems(items)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Hides the soft keyboard each time the drawer finishes opening.
                        KeyboardUtil.hideKeyboard(activity);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                })
                .withFireOnInitialOnClick(true)
                .build();

        result.keyboardSupportEnabled(activity, true);

        setupListener(activity);

        activeMode = ToolbarMode.BURGER;
    }

    public ArrayList<IDrawerItem> getDrawerItems() {
        // Delegates to the factory given to setupDrawer; while that factory is still null, the
        // manager builds its own menu-based list instead.
        return drawerItemFactory != null ? drawerItemFactory.getDrawerItems(activity) : getDrawerItems(activity);
    }

    public void login() {
        // Does nothing until setupDrawer has stored an activity; otherwise it attaches the login
        // fragment, titled with the toolbar_login string.
        if (activity != null) {
            activity.attachFragment(WMLoginFragment.newInstance(
                    activity.getString(R.string.toolbar_login), null
            ), "WMLoginFragment", true);
        }
    }

    @Override
    public ArrayList<IDrawerItem> getDrawerItems(Context context) {
        ArrayList<IDrawerItem> result = new ArrayList<>();
        // Headers and elements become primary rows and separators become dividers; records of any
        // other kind are skipped, so the list can be shorter than the record list.
        for (menus menu : CustomMObjects.getAllMenus(context, 1)) {
            if (menu.isHeader() || menu.isElement()) {
                result.add(new CustomPrimaryDrawerItem(menu));
            } else if (menu.isSeparator()) {
                result.add(new CustomDividerDrawerItem());
            }
        }

        return result;
    }

    public Drawer getDrawer() {
        return result;
    }

    public AccountHeader getHeader() {
        return headerResult;
    }

    /**
     * Procedura ustawiajaca zdjecia uzytkownika
     */
    private DrawerImageLoader.IDrawerImageLoader getImageLoader() {
        // Loads profile images through Universal Image Loader with its instant-display options and
        // the placeholder colour; the drawer's placeholder argument is not used, cancel does
        // nothing and no placeholder drawable is supplied.
        return new DrawerImageLoader.IDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                ImageLoader.getInstance().displayImage(uri.toString(), imageView, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
            }

            @Override
            public void cancel(ImageView imageView) { }

            @Override
            public Drawable placeholder(Context ctx) {
                return null;
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                return null;
            }
        };
    }

    /**
     * Builds a fresh profile on every call and always gives it identifier 1, so
     * headerResult.updateProfile can match the header's existing entry. It also registers the
     * image loader again each time. Without a user it falls back to the default name, email and
     * bundled drawable, which needs the activity set.
     */
    private ProfileDrawerItem getUserProfile() {
        ProfileDrawerItem profile;
        UserPreferences userPrefs = UserPreferences.getInstance();

        //set up the image loader used for the profile icons
        DrawerImageLoader.init(getImageLoader());

        if(userPrefs.hasUser()) {
            profile = new ProfileDrawerItem()
                    .withIdentifier(1)
                    .withName(userPrefs.getName())
                    .withEmail(userPrefs.getEmail())
                    .withIcon(MHelper.getUserImageUrl(userPrefs.getId()));
        } else {
            profile = new ProfileDrawerItem()
                    .withIdentifier(1)
                    .withName(activity.getString(R.string.drawer_default_username))
                    .withEmail(activity.getString(R.string.drawer_default_email))
                    .withIcon(activity.getResources().getDrawable(R.drawable.user));
        }

        return profile;
    }

    /**
     * Rebuilds the current profile, then replaces its icon with the bitmap decoded from the file;
     * ignored before setupDrawer.
     */
    public void setAvatar(File file) {
        if (headerResult != null) {
            ProfileDrawerItem profile = getUserProfile();
            profile.withIcon(BitmapFactory.decodeFile(file.getPath()));
            headerResult.updateProfile(profile);
        }
    }

    /**
     * Procedura wymuszajaca ukrycie klawiatury
     */
    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity);
    }

    /**
     * Updates the header first, then the items, then asks the activity to refresh its fragment
     * list.
     */
    public void refreshProfile() {
        updateProfile();
        refresh();

        if(activity != null) {
            activity.refreshFragmentList();
        }
    }

    public void updateProfile() {
        if (headerResult != null) {
            headerResult.updateProfile(getUserProfile());
        }
    }

    public void refresh() {
        if(result != null) {
            // Reassigns items so that the field matches what the drawer now shows.
            result.setItems(items = getDrawerItems());
        }
    }

    private void setupListener(AppCompatActivity activity) {
        // The activity becomes the item click listener only when it implements the library
        // interface; otherwise clicks stay unhandled until setDraweItemClickListener is called.
        if (activity instanceof Drawer.OnDrawerItemClickListener) {
            result.setOnDrawerItemClickListener((Drawer.OnDrawerItemClickListener) activity);
        }
    }

    /**
     * Makes the toolbar the action bar and gives it a white, thin-stroke animated menu icon. A
     * navigation click is first offered to every registered listener; if none consumes it, BURGER
     * opens the drawer, ARROW and X hide the keyboard and act as Back, and CHECK runs the
     * additional click listener when one is set. Returns this for chaining.
     */
    public DrawerManager setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        this.toolbar = toolbar;
        activity.setSupportActionBar(toolbar);
        materialMenu = new MaterialMenuDrawable(activity, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        this.toolbar.setNavigationIcon(materialMenu);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isToolbarMenuConsumed(activeMode)) {
                    if (iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.BURGER) {
                        DrawerManager.getInstance().open();
                    } else if (iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.X ||
                            iconStateFromToolbarMode(activeMode) == MaterialMenuDrawable.IconState.ARROW) {
                        KeyboardUtil.hideKeyboard(DrawerManager.this.activity);
                        DrawerManager.this.activity.onBackPressed();
                    } else if (additionalClickListener != null) {
                        additionalClickListener.onClick(view);
                    }
                }
            }
        });

        return this;
    }

    /**
     * Every listener is called even after one returns true, so each one sees the click; the result
     * is true if any consumed it. Example: listeners returning false, true, false give true, and
     * all three ran.
     */
    private boolean isToolbarMenuConsumed(ToolbarMode toolbarMode) {
        boolean result = false;

        for (OnToolbarMenuListener single : menuListenerList) {
            if (single.onMenuClicked(toolbarMode)) {
                result = true;
            }
        }

        return result;
    }

    public void setDraweItemClickListener(Drawer.OnDrawerItemClickListener drawerItemClickListener) {
        result.setOnDrawerItemClickListener(drawerItemClickListener);
    }

    public void setAdditionalClickListener(View.OnClickListener onClickListener) { this.additionalClickListener = onClickListener; }

    /**
     * A listener already in the list, as judged by contains, is not added a second time.
     */
    public void registerToolbarMenuListener(OnToolbarMenuListener toolbarMenuListener) {
        if (!isToolbarMenuListenerRegistered(toolbarMenuListener)) {
            menuListenerList.add(toolbarMenuListener);
        }
    }

    public void unregisterToolbarMenuListener(OnToolbarMenuListener toolbarMenuListener) {
        if (isToolbarMenuListenerRegistered(toolbarMenuListener)) {
            menuListenerList.remove(toolbarMenuListener);
        }
    }

    public boolean isToolbarMenuListenerRegistered(OnToolbarMenuListener toolbarMenuListener) {
        return menuListenerList.contains(toolbarMenuListener);
    }

    /**
     * Ignored before setupToolbar or when the mode is unchanged. ARROW and X lock the drawer
     * closed, so only the button's back action applies; BURGER and CHECK unlock it. The icon
     * animates to the new state and is set on the toolbar again.
     */
    public void displayToolbarMode(ToolbarMode mode) {
        if (materialMenu != null && activeMode != mode) {
            if (mode == ToolbarMode.ARROW || mode == ToolbarMode.X) {
                result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }else {
                result.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            MaterialMenuDrawable.IconState iconState = iconStateFromToolbarMode(mode);
            activeMode = mode;

            materialMenu.animateIconState(iconState);
            toolbar.setNavigationIcon(materialMenu);
        }
    }

    /**
     * Picks the special colour for a transparent bar and the default colour otherwise, and applies
     * it to both the navigation icon and a 24dp overflow icon; setupDrawer and setupToolbar must
     * have run first.
     */
    public void setModeColor(boolean transparentBar) {
        int color = activity.getResources().getColor(transparentBar ? R.color.toolbar_menu_special : R.color.toolbar_menu_default);
        materialMenu.setColor(color);

        Drawable drawable = new IconicsDrawable(activity, SOFont.Icon.sod_overflow)
                .color(color)
                .sizeDp(24);
        toolbar.setOverflowIcon(drawable);
    }

    /**
     * Returns true only when this call opened the drawer; false if the drawer was already open or
     * has not been built.
     */
    public boolean open() {
        boolean opened = false;
        if ((result != null) && (!result.isDrawerOpen())) {
            result.openDrawer();
            opened = true;
        }
        return opened;
    }

    /**
     * Returns true only when this call closed the drawer; false if it was already closed or has
     * not been built.
     */
    public boolean close() {
        boolean closed = false;
        if ((result != null) && (result.isDrawerOpen())) {
            result.closeDrawer();
            closed = true;
        }
        return closed;
    }

    /**
     * Needs setupDrawer to have run first.
     */
    public boolean isClose() {
        return !result.isDrawerOpen();
    }

    /**
     * Maps each mode to the icon state of the same name, with BURGER as the fallback.
     */
    private MaterialMenuDrawable.IconState iconStateFromToolbarMode(ToolbarMode mode) {
        MaterialMenuDrawable.IconState state;
        switch (mode) {
            case ARROW:
                state = MaterialMenuDrawable.IconState.ARROW;
                break;
            case X:
                state = MaterialMenuDrawable.IconState.X;
                break;
            case CHECK:
                state = MaterialMenuDrawable.IconState.CHECK;
                break;
            case BURGER:
                state = MaterialMenuDrawable.IconState.BURGER;
                break;
            default:
                state = MaterialMenuDrawable.IconState.BURGER;
        }

        return state;
    }
}
