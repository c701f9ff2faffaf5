/*
 * Feeds a RecyclerView of trail rows, with an optional header row before them. Every row, the
 * header included, is a ViewHolderRestaurant inflated from row_trail_map. Positions shift by one
 * when the header is present, and the header gets only the 'all' text. Taps on a row's parent view
 * go to the delegate: the header sends an all-trails request and any other row sends a trail
 * click.
 */
package pl.wm.coreguide.modules.trails.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.trails;

public class SOTrailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_BUTTON = 0;
    private final static int VIEW_TYPE_RESTAURANT = 1;

    private List<trails> trailsList;
    private DisplayImageOptions imageOptions;

    private ISOTrails.ISOTrailsListDelegate delegate;

    private boolean withHeader = false;

    public SOTrailsAdapter(List<trails> restaurants, boolean withHeader) {
        this.trailsList = restaurants;
        this.withHeader = withHeader;
        this.imageOptions = SOImageConfiguration.displayImageOptions(R.color.placeholder);

    }

    /**
     * Holders take the delegate when they are created, so this must be called before the list
     * first creates holders; later calls leave existing holders unchanged.
     */
    public void setTrailCallback(ISOTrails.ISOTrailsListDelegate callback) {
        delegate = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trail_map, parent, false);

        return new ViewHolderRestaurant(view, delegate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder.getClass().equals(ViewHolderRestaurant.class)
                && getItemViewType(position) == VIEW_TYPE_RESTAURANT) {
            // With the header, position 3 reads trailsList index 2.
            trails restaurant = trailsList.get(withHeader ? position - 1 : position);
            ViewHolderRestaurant vh = (ViewHolderRestaurant) holder;
            vh.setTrail(restaurant, imageOptions);
        } else if (getItemViewType(position) == VIEW_TYPE_BUTTON) {
            ((ViewHolderRestaurant) holder).trailName.setText(R.string.all);
        }
    }

    @Override
    public int getItemCount() {
        int headerRows = withHeader ? 1 : 0;
        // A null list still yields the header row when withHeader is set; for example, 3 trails
        // with a header give 4 rows.
        return trailsList != null ? headerRows + trailsList.size() : headerRows;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the button type, and only when the header is on.
        return position == 0 && withHeader ? VIEW_TYPE_BUTTON : VIEW_TYPE_RESTAURANT;
    }

    public static class ViewHolderRestaurant extends RecyclerView.ViewHolder {

        private trails trail;

        private TextView trailLength;
        private TextView trailCategory;
        private TextView trailName;
        private ImageView trailImage;
        private ISOTrails.ISOTrailsListDelegate delegate;

        public ViewHolderRestaurant(View v, ISOTrails.ISOTrailsListDelegate delegate) {
            super(v);

            bind(v);

            this.delegate = delegate;
        }

        private void bind(View view) {
            trailLength = (TextView) view.findViewById(R.id.trailLength);
            trailCategory = (TextView) view.findViewById(R.id.trailCategory);
            trailName = (TextView) view.findViewById(R.id.trailName);
            trailImage = (ImageView) view.findViewById(R.id.trailImage);

            view.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restaurantClick();
                }
            });
        }

        /**
         * Stores the trail for click handling, then fills the name, the category from the trail
         * type and the length, and loads the image with the shared options.
         */
        public void setTrail(trails trail, DisplayImageOptions imageOptions) {
            this.trail = trail;

            trailName.setText(trail.getName());
            trailCategory.setText(trail.getTrails_type().getName());

            trailLength.setText(trail.getLength());
            // An empty length hides the length view instead of leaving a blank line.
            trailLength.setVisibility(trail.getLength().length() > 0 ? View.VISIBLE : View.GONE);

            ImageLoader.getInstance().displayImage(trail.getImageUrl(200), trailImage, imageOptions);
        }

        public void restaurantClick() {
            // Checks the holder's current view type, so the header holder calls onAllTrailsClicked
            // while any trail row reports its bound trail; without a delegate nothing happens.
            if (delegate != null && getItemViewType() == VIEW_TYPE_BUTTON) {
                delegate.onAllTrailsClicked();
            } else if (delegate != null) {
                delegate.onTrailClicked(trail);
            }
        }
    }
}
