package pl.wm.coreguide.libraries.drawer;

import android.support.annotation.LayoutRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.utils.ViewHolderFactory;

import pl.wm.coreguide.R;

/**
 * Divider row inflated from a custom layout. It is never clickable or enabled, and accessibility
 * services skip it.
 */
public class CustomDividerDrawerItem extends DividerDrawerItem {

    @Override
    @LayoutRes
    public int getLayoutRes() {
        return R.layout.drawer_divider;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder) {
        holder.itemView.getContext();
        //bind the basic view parts
        ViewHolder viewHolder = (ViewHolder) holder;
        //set the identifier from the drawerItem here. It can be used to run tests
        holder.itemView.setId(getIdentifier());

        //dont allow this item to be clickable
        viewHolder.view.setClickable(false);
        viewHolder.view.setEnabled(false);
        // A minimum of one pixel keeps the row from collapsing to zero height, so the divider line
        // stays visible.
        viewHolder.view.setMinimumHeight(1);
        ViewCompat.setImportantForAccessibility(viewHolder.view, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);

        viewHolder.divider.setVisibility(View.VISIBLE);

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, holder.itemView);
    }

    /**
     * Caches the row root and the divider view found by R.id.material_drawer_divider.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        protected View view;
        protected View divider;

        private ViewHolder(View view) {
            super(view);
            this.view = view;
            this.divider = view.findViewById(R.id.material_drawer_divider);
        }
    }

    /**
     * The drawer adapter builds rows through this factory. bindView casts the holder to this
     * class's ViewHolder, so the two must stay paired.
     */
    @Override
    public ViewHolderFactory getFactory() {
        return new CustomDividerDrawerItem.ItemFactory();
    }

    //Creates the ViewHolder that holds the View for the Item
    public static class ItemFactory implements ViewHolderFactory<CustomDividerDrawerItem.ViewHolder> {
        public CustomDividerDrawerItem.ViewHolder factory(View v) {
            return new CustomDividerDrawerItem.ViewHolder(v);
        }
    }

}
