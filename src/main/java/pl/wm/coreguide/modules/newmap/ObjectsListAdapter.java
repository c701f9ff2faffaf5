/*
 * RecyclerView adapter that turns a list of objects into rows showing name, area, distance and
 * image, and passes row taps to a listener. Every row shares one DisplayImageOptions instance
 * built in the constructor. Each holder keeps the object it was last bound to, so a tap reports
 * the row's current object even after the row has been recycled.
 */
package pl.wm.coreguide.modules.newmap;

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

public class ObjectsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private DisplayImageOptions imageOptions;
    /**
     * The caller's list is used as given; getItemCount and onBindViewHolder read it directly, so
     * changes to it show only after the adapter is notified.
     */
    private List<objects> objectsList;
    private ObjectClickedListener listener;

    public ObjectsListAdapter(List<objects> listObjects, ObjectClickedListener objectClickedListener) {
        objectsList = listObjects;
        listener = objectClickedListener;
        // Built once and reused for every bind, using the placeholder colour while an image loads.
        imageOptions = SOImageConfiguration.displayImageOptions(R.color.placeholder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_restaurant, parent, false);

        return new ViewHolderRestaurant(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        objects object = objectsList.get(position);

        ViewHolderRestaurant viewHolderRestaurant  = (ViewHolderRestaurant) holder;
        viewHolderRestaurant.setObject(object, imageOptions);
    }

    @Override
    public int getItemCount() {
        return objectsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder is a ViewHolderRestaurant and the cast in
        // onBindViewHolder always holds.
        return 1;
    }

    public static class ViewHolderRestaurant extends RecyclerView.ViewHolder {
        private ObjectClickedListener listener;
        /**
         * Replaced on every setObject; the click listener reads it at tap time, so it reports
         * whatever object the holder shows now.
         */
        private objects object;
        private ImageView photoImageView;
        private TextView distanceTextView;
        private TextView addressTextView;
        private TextView nameTextView;
        public ViewHolderRestaurant(View v, ObjectClickedListener listener) {
            super(v);
            bind(v);
            this.listener = listener;
        }

        private void bind(View view) {
            nameTextView = (TextView) view.findViewById(R.id.restaurantName);
            addressTextView = (TextView) view.findViewById(R.id.restaurantCity);
            distanceTextView = (TextView) view.findViewById(R.id.restaurantDistance);
            photoImageView = (ImageView) view.findViewById(R.id.restaurantImage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed, and taps are then ignored.
                    if (listener != null) {
                        listener.onObjectClicked(object);
                    }
                }
            });
        }

        public void setObject(objects object, DisplayImageOptions imageOptions) {
            this.object = object;
            nameTextView.setText(object.getName());
            addressTextView.setText(object.getAreaName());
            // The distance is formatted by SOHelper.distanceReadable, the same way the detail
            // fragment formats its distance.
            distanceTextView.setText(SOHelper.distanceReadable(object.getDistance()));

            ImageLoader.getInstance().displayImage(object.getImageUrl(), photoImageView, imageOptions);
        }
    }

    public interface ObjectClickedListener {
        public void onObjectClicked(objects object);
    }
}
