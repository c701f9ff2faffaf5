/*
 * Builds the row view for one category node in the category tree, showing its name, a marker-style
 * icon and an arrow that turns with the node's expanded state. The fragment that builds the tree
 * attaches one holder to each category node and calls rotate from its click handler, which works
 * once createNodeView has set the arrow field. The background is the toolbar color with a smaller
 * alpha for deeper levels, taken from the level stored in TreeItem.
 */
package pl.wm.coreguide.modules.map.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.database.objects_category;

public class ListCategoryTreeHolder extends TreeNode.BaseNodeViewHolder<ListCategoryTreeHolder.TreeItem> {

    private static final int MAX_COLOR = 0x90;
    private static final int MIN_COLOR = 0x40;

    private static final int MAX_LEVEL = 2;

    private TextView name;
    private ImageView icon;
    private ImageView arrowIcon;
    private TreeItem treeItem;
    private final int toolbarColor;

    public ListCategoryTreeHolder(Context context) {
        super(context);
        toolbarColor = context.getResources().getColor(R.color.toolbar_color);
    }

    @Override
    public View createNodeView(TreeNode node, TreeItem value) {
        treeItem = value;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_map_list_category, null, false);

        name = ((TextView) view.findViewById(R.id.name));
        icon = ((ImageView) view.findViewById(R.id.icon));
        arrowIcon = ((ImageView) view.findViewById(R.id.arrowIcon));

        name.setText(value.category.getName());

        // Only nodes with children get the dropdown arrow image; childless categories keep
        // whatever the layout sets.
        if (node.getChildren().size() > 0)
            arrowIcon.setImageResource(R.drawable.dropdown_arrow_rotated);

        // Matches the arrow to the node's current state, so a view rebuilt for an already expanded
        // node shows the arrow turned.
        rotate(node.isExpanded());

        icon.setImageResource(getDrawable(context, value.category));
        view.setBackgroundColor(getColor(value.level));

        return view;
    }

    public static int getDrawable(Context context, objects_category category) {
        return MarkerHelper.Objects.getDrawable(context, "cat", category, false);
    }

    /**
     * Turns the arrow 180 degrees when expanded and back to 0 otherwise; before createNodeView
     * runs the arrow is null and the call does nothing.
     */
    public void rotate(boolean expanded) {
        if (arrowIcon != null) {
            arrowIcon.setRotation(expanded ? 180f : 0f);
        }
    }

    // Deeper levels get a more transparent background
    private int getColor(int level) {
        // The mask ANDs the alpha byte and keeps the RGB bytes, so with an opaque toolbar color
        // (alpha 0xFF) level 0 gets alpha 0x48, level 1 gets 0x30, level 2 gets 0x18, and level 3
        // or deeper gets 0, fully transparent.
        switch (level) {
            case 0:
                return toolbarColor & 0x48FFFFFF;
            case 1:
                return toolbarColor & 0x30FFFFFF;
            case 2:
                return toolbarColor & 0x18FFFFFF;
            default:
                return toolbarColor & 0x00FFFFFF;
        }
    }

    /**
     * Node value holding the category and its depth, where top-level categories are level 0.
     */
    public static class TreeItem {

        public objects_category category;
        public int level;

        public TreeItem(objects_category category, int level) {
            this.category = category;
            this.level = level;
        }
    }
}
