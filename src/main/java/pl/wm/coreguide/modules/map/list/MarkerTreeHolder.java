/*
 * Builds the row view for one restaurant leaf in the category tree. It reuses the restaurant row
 * layout to show the name, the area, a readable distance and an image loaded through the shared
 * image loader. A tap on the row goes to the click listener set on the tree node, which the
 * building fragment sets to itself. That way restaurant taps and category taps reach the same
 * handler.
 */
package pl.wm.coreguide.modules.map.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.unnamed.b.atv.model.TreeNode;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.objects;

public class MarkerTreeHolder extends TreeNode.BaseNodeViewHolder<MarkerTreeHolder.TreeItem> {

    private TextView name;
    private TextView address;
    private TextView distance;
    private ImageView image;
    private TreeItem treeItem;
    private final int toolbarColor;

    public MarkerTreeHolder(Context context) {
        super(context);
        toolbarColor = context.getResources().getColor(R.color.toolbar_color);
    }

    @Override
    public View createNodeView(final TreeNode node, final TreeItem value) {
        treeItem = value;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_restaurant, null, false);

        name = ((TextView) view.findViewById(R.id.restaurantName));
        address = ((TextView) view.findViewById(R.id.restaurantCity));
        distance = ((TextView) view.findViewById(R.id.restaurantDistance));
        image = ((ImageView) view.findViewById(R.id.restaurantImage));

        name.setText(value.object.getName());

        address.setText(value.object.getAreaName());
        // Keeps the toolbar RGB and caps the alpha byte at 0xBF, so with an opaque toolbar color
        // the area text is drawn at 0xBF out of 0xFF, about three quarters opacity.
        address.setTextColor(toolbarColor & 0xBFFFFFFF);
        distance.setText(SOHelper.distanceReadable(value.object.getDistance()));

        // The placeholder color shows until the image at the object's URL has loaded.
        ImageLoader.getInstance().displayImage(value.object.getImageUrl(), image,
                SOImageConfiguration.displayImageOptions(R.color.placeholder));

        // The tap is routed through the node's own click listener, so whatever was set on the node
        // decides what a restaurant tap does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.getClickListener().onClick(node, value);
            }
        });

        return view;
    }

    private int getColor(int level) {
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
     * Node value pairing one restaurant object with its tree depth, one more than the level of its
     * category.
     */
    public static class TreeItem {

        public objects object;
        public int level;

        public TreeItem(objects object, int level) {
            this.object = object;
            this.level = level;
        }
    }
}
