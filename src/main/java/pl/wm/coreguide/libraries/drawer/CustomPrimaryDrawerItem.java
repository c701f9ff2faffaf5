/*
 * Drawer row bound to one menus record, whose place in the menu tree decides how the row looks.
 * The constructor classifies the record once into a MenuType, and bindView reads that type through
 * getRowHeight, getTextColor, getIconFontColor and getBgColor to pick the row height, text colour
 * and background. The icon is drawn as one glyph from the font named by getIconFontName, so a
 * subclass can restyle rows by overriding these protected hooks. ItemFactory builds the ViewHolder
 * that caches the icon, name and description views used by bindView, and the row is marked not
 * selectable.
 */
package pl.wm.coreguide.libraries.drawer;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.utils.ViewHolderFactory;

import pl.wm.coreguide.R;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

public class CustomPrimaryDrawerItem extends PrimaryDrawerItem implements MenuDrawerItem {
    /**
     * SECTION is a record without a parent and with an empty getMenusList(), PARENT one without a
     * parent and a non-empty list, ITEM any record that has a parent.
     */
    protected enum MenuType {
        SECTION, PARENT, ITEM
    }
    /**
     * Fixed at construction, so changing the record's parent or list afterwards does not restyle
     * an existing item.
     */
    protected final MenuType menuType;
    protected menus menu;

    protected StringHolder description;
    protected ColorHolder descriptionTextColor;

    /**
     * Parentage is tested first, so a record with a parent is an ITEM even when its own list is
     * non-empty. Example: no parent and a list of three gives PARENT; no parent and an empty list
     * gives SECTION.
     */
    protected MenuType getMenuType(menus menu) {
        return menu.hasParent() ? MenuType.ITEM : menu.getMenusList().size() > 0 ? MenuType.PARENT : MenuType.SECTION;
    }

    @Override
    public menus getMenu() {
        return menu;
    }

    /**
     * The record must be non-null, because getMenuType reads it straight away.
     */
    public CustomPrimaryDrawerItem(menus menu) {
        this.menu = menu;
        this.menuType = getMenuType(menu);
        withSelectable(false);
    }

    /**
     * sets the description of this item
     */
    public CustomPrimaryDrawerItem withDescription(String description) {
        this.description = new StringHolder(description);
        return this;
    }

    public CustomPrimaryDrawerItem withDescription(@StringRes int descriptionRes) {
        this.description = new StringHolder(descriptionRes);
        return this;
    }

    /**
     * sets the text color of the description
     */
    public CustomPrimaryDrawerItem withDescriptionTextColor(@ColorInt int descriptionTextColor) {
        // Stores a literal colour value; the Res variant below stores a resource id for
        // ColorHolder to resolve instead.
        this.descriptionTextColor = ColorHolder.fromColor(descriptionTextColor);
        return this;
    }

    public CustomPrimaryDrawerItem withDescriptionTextColorRes(@ColorRes int descriptionTextColorRes) {
        this.descriptionTextColor = ColorHolder.fromColorRes(descriptionTextColorRes);
        return this;
    }

    public StringHolder getDescription() {
        return description;
    }

    public ColorHolder getDescriptionTextColor() {
        return descriptionTextColor;
    }

    // badges are not supported by this item
    @Override
    public CustomPrimaryDrawerItem withBadge(String badge) {
        return null;
    }

    @Override
    public CustomPrimaryDrawerItem withBadge(int badge) {
        return null;
    }

    @Override
    public CustomPrimaryDrawerItem withBadge(StringHolder badge) {
        return null;
    }

    @Override
    public StringHolder getBadge() {
        return null;
    }

    @Override
    public CustomPrimaryDrawerItem withBadgeStyle(BadgeStyle badgeStyle) {
        return null;
    }

    @Override
    public BadgeStyle getBadgeStyle() {
        return null;
    }

    @Override
    public String getType() {
        return "PRIMARY_ITEM";
    }

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.drawer_primary;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        Context ctx = holder.itemView.getContext();
        //bind the basic view parts
        CustomPrimaryDrawerItem.ViewHolder viewHolder = (CustomPrimaryDrawerItem.ViewHolder) holder;
        //set the identifier from the drawerItem here. It can be used to run tests
        viewHolder.itemView.setId(getIdentifier());
        //set the selected state
        viewHolder.itemView.setSelected(isSelected());
        // Keeps this item as the row view's tag, so code holding only the view can get back to the
        // item.
        viewHolder.itemView.setTag(this);
        //get the correct color for the background
        int selectedColor = getBgColor(ctx);
        //set the text for the name
        StringHolder.applyTo(this.getName(), viewHolder.name);
        //if this item has an icon set it
        if (menu.getIcon().length() > 0) {
            // Only the first character of the icon string is drawn, as a glyph of the font from
            // getIconFontName and in the colour from getIconFontColor; an icon string of two
            // characters still shows just its first.
            viewHolder.icon.setImageDrawable(new IconicsDrawable(ctx)
                    .icon(menu.getIcon().charAt(0))
                    .typeface(FontFactory.getInstance().getFont(getIconFontName(ctx), ctx))
                    .actionBar()
                    .color(getIconFontColor(ctx)));
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            //if we got no icon we hide the imageView so it does not occupy space but we still need it for the padding
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }

        // Replaces the text StringHolder applied above with the record's own name, so the menu
        // record decides the label.
        viewHolder.name.setText(menu.getName());
        viewHolder.name.setTextColor(getTextColor(ctx));
        viewHolder.itemView.setBackgroundColor(selectedColor);
        // Changes the existing layout params in place; the height depends on the MenuType via
        // getRowHeight.
        viewHolder.itemView.getLayoutParams().height = getRowHeight(ctx);

        // The description view is hidden on each bind.
        viewHolder.description.setVisibility(View.GONE);

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, holder.itemView);
    }

    /**
     * Overridable hook; the returned name is passed to FontFactory to load the icon typeface.
     */
    protected String getIconFontName(Context context) {
        return context.getString(R.string.font_fontello);
    }

    /**
     * ITEM rows use the custom primary height, PARENT and SECTION rows the standard primary
     * height; the cast drops the fractional part of the pixel dimension.
     */
    protected int getRowHeight(Context context) {
        int result = 0;
        switch (menuType) {
            case ITEM:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_custom_item_primary);
                break;
            default:
                result = (int) context.getResources().getDimension(R.dimen.material_drawer_item_primary);
                break;
        }
        return result;
    }
    /**
     * One colour resource per MenuType; the default branch gives the same colour as ITEM.
     */
    protected int getTextColor(Context context) {
        int result = 0;
        switch (menuType) {
            case ITEM:
                result = context.getResources().getColor(R.color.drawer_item_text);
                break;
            case PARENT:
                result = context.getResources().getColor(R.color.drawer_parent_text);
                break;
            case SECTION:
                result = context.getResources().getColor(R.color.drawer_section_text);
                break;
            default:
                result = context.getResources().getColor(R.color.drawer_item_text);
                break;
        }
        return result;
    }

    /**
     * Icons take the row's text colour unless a subclass overrides this.
     */
    protected int getIconFontColor(Context context) {
        return getTextColor(context);
    }

    /**
     * Background colour resource per MenuType, which bindView paints over the whole row on each
     * bind.
     */
    protected int getBgColor(Context context) {
        int result;
        switch (menuType) {
            case ITEM:
                result = context.getResources().getColor(R.color.drawer_item_bg);
                break;
            case PARENT:
                result = context.getResources().getColor(R.color.drawer_parent_bg);
                break;
            case SECTION:
                result = context.getResources().getColor(R.color.drawer_section_bg);
                break;
            default:
                result = context.getResources().getColor(R.color.drawer_item_bg);
                break;
        }
        return result;
    }

    /**
     * Gives the adapter the factory for this item's ViewHolder, which bindView then casts back to
     * the custom type.
     */
    @Override
    public ViewHolderFactory getFactory() {
        return new CustomPrimaryDrawerItem.ItemFactory();
    }

    //Creates the ViewHolder that holds the View for the Item
    public static class ItemFactory implements ViewHolderFactory<CustomPrimaryDrawerItem.ViewHolder> {
        public CustomPrimaryDrawerItem.ViewHolder factory(View v) {
            return new CustomPrimaryDrawerItem.ViewHolder(v);
        }
    }

    /**
     * Looks up the icon, name and description views once per row view, so bindView does no view
     * lookups.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public ImageView icon;
        public TextView name;
        public TextView description;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            icon = (ImageView) view.findViewById(R.id.material_drawer_icon);
            name = (TextView) view.findViewById(R.id.material_drawer_name);
            description = (TextView) view.findViewById(R.id.material_drawer_description);
        }
    }
}
