package pl.wm.coreguide.helper;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuItem;

import com.mikepenz.iconics.IconicsDrawable;

import pl.wm.coreguide.R;

/**
 * Adds toolbar menu items with an SOFont icon in the toolbar text colour (the special colour on
 * a transparent toolbar).
 */
public class SOToolbarMenuHelper {

    /**
     * An icon item always shown in the toolbar.
     */
    public static MenuItem addMenu(Menu menu, Context context, int itemId, @StringRes int title, SOFont.Icon icon) {
        return addMenu(menu, context, itemId, title, icon, false);
    }

    public static MenuItem addMenu(Menu menu, Context context, int itemId, @StringRes int title, SOFont.Icon icon,
                                   boolean transparentToolbar) {
        return addMenu(menu, context, itemId, title, icon, transparentToolbar, true);
    }

    /**
     * showAsAction false puts the item into the overflow menu.
     */
    public static MenuItem addMenu(Menu menu, Context context, int itemId, @StringRes int title, SOFont.Icon icon,
                                   boolean transparentToolbar, boolean showAsAction) {
        int color = context.getResources().getColor(transparentToolbar ? R.color.toolbar_text_special : R.color.toolbar_text_default);
        MenuItem item = menu.add(0, itemId, 0, title);
        item.setIcon(new IconicsDrawable(context, icon).color(color).sizeDp(24));
        item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        return item;
    }

    /**
     * A text item always shown in the toolbar.
     */
    public static MenuItem addMenu(Menu menu, int itemId, String title) {
        MenuItem item = menu.add(0, itemId, 0, title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
