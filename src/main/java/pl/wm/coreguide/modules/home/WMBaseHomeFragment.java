/*
 * Base for home-screen fragments that draw under a transparent toolbar. onCreateView inflates
 * getLayoutResId and then calls the bind and setupViews hooks, which subclasses override to find
 * their views and fill them. It also offers footer display checks based on the configured footer
 * type, status bar and toolbar height lookups, and menu lists fetched from CustomMObjects.
 */
package pl.wm.coreguide.modules.home;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.database.menus;

public abstract class WMBaseHomeFragment extends SODrawerBaseFragment {

    protected String title, subtitle;

    @Override
    public boolean isToolbarTransparent() {
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View mContentView = inflater.inflate(getLayoutResId(), container, false);
        // bind runs before setupViews so that views are found before they are configured.
        bind(mContentView);
        setupViews();
        return mContentView;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_wm_start;
    }

    protected void bind(View view) {
    }

    protected void setupAdapter() {
    }

    protected void setupViews() {
    }

    /**
     * Footer type "mixed" turns on both text and icon, "title" turns on only the text and "image"
     * turns on only the icon.
     */
    protected boolean showFooterText(){
        String footerType = CustomMObjects.getFooterType();
        return footerType.equals("title") || footerType.equals("mixed");
    }

    protected boolean showFooterIcon(){
        String footerType = CustomMObjects.getFooterType();
        return footerType.equals("image") || footerType.equals("mixed");
    }

    public abstract void refreshList();

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // platform does not define it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getToolbarHeight() {
        int height = 0;
        // Returns 0 while the toolbar is transparent, which is the default here, because content
        // then draws beneath it. Otherwise it returns the theme's actionBarSize in pixels; for
        // example, 56dp becomes 168 px at 3x density.
        if (!isToolbarTransparent()) {
            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(
                    android.R.attr.actionBarSize, tv, true)) {
                height = TypedValue.complexToDimensionPixelSize(tv.data,
                        getResources().getDisplayMetrics());
            }
        }
        return height;
    }

    /**
     * The three menu getters differ only in the number they pass to getAllMenus.
     */
    protected List<menus> getMainMenu() {
        return CustomMObjects.getAllMenus(getContext(), 2);
    }

    protected List<menus> getSliderMenu() {
        return CustomMObjects.getAllMenus(getContext(), 4);
    }

    protected List<menus> getFooterMenu() {
        return CustomMObjects.getAllMenus(getContext(), 8);
    }
}
