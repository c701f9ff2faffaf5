/*
 * Adapts a list of menus items into home-screen buttons shown as list rows or as grid cells. The
 * Type chosen in the constructor fixes the row layout and, for GRID, whether titles are shown.
 * getItemView reuses rows through ItemViewHolder, loads the item image with Universal Image Loader
 * and shows or hides the label. Subclasses can override getItemView or getPlaceholderRes.
 */
package pl.wm.coreguide.modules.home;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.coreguide.helper.SOHelper;

public class HomeButtonsAdapter<T extends menus> extends BaseAdapter {

    public enum Type {
        LIST, GRID
    }

    public ArrayList<T> list = new ArrayList<>();
    protected final int layoutRes;
    protected LayoutInflater mInflater;
    protected final int cornerRadius;
    /**
     * Assigned only for GRID. In LIST mode it stays false and has no effect, because LIST rows
     * always show their title.
     */
    protected boolean showGridTitle;
    protected Type type;

    public HomeButtonsAdapter(Activity activity, Type type) {
        this.type = type;
        this.layoutRes = type == Type.LIST ?
                R.layout.row_home_list_item : R.layout.row_home_grid_item;
        this.cornerRadius = (int) SOHelper.dip2px(activity, 5);
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == Type.GRID) {
            showGridTitle = CustomMObjects.isHomeTitleEnabled();
        }
    }

    /**
     * setData does not call notifyDataSetChanged, so the view refreshes only when the caller
     * triggers that.
     */
    public void setData(List<T> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with an item across setData
        // calls.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    protected View getItemView(int position, View convertView, ViewGroup parent) {
        final menus item = list.get(position);
        ItemViewHolder holder;
        // Each row is inflated once and its children are cached in the tag; recycled rows reuse
        // them.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(layoutRes, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.textButton = (TextView) convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        if (position < list.size()) {

            if (item.hasImage()) {
                ImageLoader.getInstance().displayImage(item.getImageUrl(),
                        holder.icon, SOImageConfiguration.homeMenuImageOptions(getPlaceholderRes()));
            } else {
                // Without an image, a GRID cell with titles hidden gets the theme button
                // background so it is not blank. LIST rows and titled grid cells leave the icon
                // untouched.
                if (type == Type.GRID) {
                    if (!showGridTitle) {
                        holder.icon.setBackgroundResource(R.drawable.button_app_theme);
                    }
                }
            }

            // LIST rows and titled grid cells show the name. Untitled grid cells hide the label
            // with GONE so that it takes no space.
            if (type == Type.LIST || (type == Type.GRID && showGridTitle)) {
                holder.textButton.setText(item.getName());
                holder.textButton.setVisibility(View.VISIBLE);
            } else if (type == Type.GRID) {
                holder.textButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Placeholder passed to the image options while an image loads; a subclass can return another
     * drawable.
     */
    protected int getPlaceholderRes() {
        return R.drawable.button_app_theme;
    }

    public static class ItemViewHolder {
        public ImageView icon;
        public TextView textButton;
    }
}
