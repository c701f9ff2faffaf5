package pl.wm.coreguide.libraries.drawer;

import android.content.Context;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;

/**
 * Builds the rows of the navigation drawer.
 */
public interface DrawerItemFactory {

    ArrayList<IDrawerItem> getDrawerItems(Context context);
}
