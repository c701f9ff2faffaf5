/*
 * Feeds a RecyclerView with restaurant rows, optionally preceded by one header row labelled with
 * the "all" string. Row positions map to list indices with an offset of one when the header is
 * present, and both row kinds share one holder class and one layout. Each holder keeps the
 * delegate it was created with and reports taps to it. The header reports a request for all
 * restaurants, and every other row reports its bound restaurant. The callback therefore has to be
 * set before rows are created.
 */
package pl.wm.coreguide.modules.map.list;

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
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.objects;

public class SORestaurantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_BUTTON     = 0;
    private static final int VIEW_TYPE_RESTAURANT = 1;

    private ISORestaurants.ISORestaurantsListDelegate delegate;

    private boolean withHeader;
    private List<objects> restaurants;
    private DisplayImageOptions imageOptions;

    /**
     * The list is kept by reference, so the owner can change it in place and then call
     * notifyDataSetChanged.
     */
    public SORestaurantsAdapter(List<objects> restaurantList, boolean withHeader) {
        this.restaurants = restaurantList;
        this.withHeader = withHeader;
        imageOptions = SOImageConfiguration.displayImageOptions(R.color.placeholder);
    }

    /**
     * Only holders created after this call receive the delegate; existing holders keep the one
     * passed when they were made.
     */
    public void setRestaurantCallback(ISORestaurants.ISORestaurantsListDelegate callback) {
        this.delegate = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the restaurant row. The header row only gets its label.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_restaurant, parent, false);
        return new SORestaurantsAdapter.ViewHolderRestaurant(v, delegate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With the header, position 0 is the button and position n shows element n-1, so for
        // example position 3 binds restaurants.get(2); without the header, positions map directly
        // to indices.
        if (holder.getClass().equals(SORestaurantsAdapter.ViewHolderRestaurant.class)
                && getItemViewType(position) == VIEW_TYPE_RESTAURANT) {
            objects restaurant = restaurants.get(withHeader ? position - 1 : position);
            ViewHolderRestaurant vh = (ViewHolderRestaurant)holder;
            vh.setRestaurant(restaurant, imageOptions);
        } else if (getItemViewType(position) == VIEW_TYPE_BUTTON) {
            ((ViewHolderRestaurant) holder).restaurantName.setText(R.string.all);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, and the header still adds one row when there are no
        // restaurants.
        return (withHeader ? 1 : 0) + (restaurants != null ? restaurants.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Giving the header its own type keeps RecyclerView from recycling a restaurant holder
        // into position 0, or the header holder into a restaurant row. As a result, the header's
        // unbound city, distance and image views keep their layout defaults.
        return position == 0 && withHeader ? VIEW_TYPE_BUTTON : VIEW_TYPE_RESTAURANT;
    }

    public static class ViewHolderRestaurant extends RecyclerView.ViewHolder {

        private ISORestaurants.ISORestaurantsListDelegate delegate;

        private objects restaurant;

        private TextView restaurantCity;
        private TextView restaurantDistance;
        private TextView restaurantName;
        private ImageView restaurantImage;

        public ViewHolderRestaurant(View v, ISORestaurants.ISORestaurantsListDelegate delegate) {
            super(v);
            bind(v);
            this.delegate = delegate;
        }

        /**
         * Caches the row's views once per holder and attaches the tap handler to the row
         * container; the handler reads the holder's current restaurant at tap time rather than at
         * bind time.
         */
        private void bind(View view) {
            restaurantCity = (TextView)view.findViewById(R.id.restaurantCity);
            restaurantDistance = (TextView) view.findViewById(R.id.restaurantDistance);
            restaurantName = (TextView)view.findViewById(R.id.restaurantName);
            restaurantImage = (ImageView)view.findViewById(R.id.restaurantImage);

            view.findViewById(R.id.relativeRestaurant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restaurantClick();
                }
            });
        }

        public void setRestaurant(objects restaurant, DisplayImageOptions imageOptions) {
            this.restaurant = restaurant;
            restaurantCity.setText(restaurant.getAreaName());
            restaurantName.setText(restaurant.getName());
            restaurantDistance.setText(SOHelper.distanceReadable(restaurant.getDistance()));
            ImageLoader.getInstance().displayImage(restaurant.getImageUrl(), restaurantImage, imageOptions);
        }

        /**
         * Does nothing without a delegate. The header row asks for all restaurants.
         */
        public void restaurantClick() {
            // getItemViewType here is the type this holder was created for, so a header holder
            // always asks for all restaurants; its restaurant field is never set.
            if (delegate != null && getItemViewType() == VIEW_TYPE_BUTTON) {
                delegate.onAllRestaurantsClicked();
            } else if (delegate != null) {
                delegate.onRestaurantClicked(restaurant);
            }
        }
    }
}
