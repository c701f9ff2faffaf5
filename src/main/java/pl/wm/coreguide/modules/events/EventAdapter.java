/*
 * Binds a caller's list of events to row_event rows. Each ViewHolder keeps the events it last
 * bound, so both tap paths report the current element. A row tap goes to onViewHolderClicked with
 * the adapter position; a tap on the place text goes to onLocationClicked with that text. Either
 * listener may be null, and its taps are then dropped.
 */
package pl.wm.coreguide.modules.events;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnViewHolderClicked;

/**
 * Rows of the event list: image, name, dates and place. A tap on the row opens the event, a tap
 * on the place shows it on a map. The list is the caller's own, so its changes show after a
 * notify.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    /**
     * Gets the getPlaceToShow text of the tapped row's event.
     */
    public interface OnLocationClicked {
        void onLocationClicked(String placeName);
    }

    private final List<events> items;
    private final OnLocationClicked onLocationClicked;
    /**
     * Set after construction; taps before setOnViewHolderClicked do nothing.
     */
    private OnViewHolderClicked<events> onViewHolderClicked;

    public EventAdapter(List<events> items, OnLocationClicked onLocationClicked) {
        this.items = items;
        this.onLocationClicked = onLocationClicked;
    }

    public void setOnViewHolderClicked(OnViewHolderClicked<events> onViewHolderClicked) {
        this.onViewHolderClicked = onViewHolderClicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so it can reach the adapter's two listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView name;
        private final TextView date;
        private final TextView place;
        /**
         * Replaced on every bind; the listeners set once in the constructor read it at tap time,
         * so a recycled holder reports its new event.
         */
        private events element;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            place = (TextView) itemView.findViewById(R.id.place);
            itemView.setOnClickListener(this);
            place.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLocationClicked != null) {
                        onLocationClicked.onLocationClicked(element.getPlaceToShow());
                    }
                }
            });
        }

        void bind(events element) {
            this.element = element;
            // Both branches set visibility because a recycled holder may still carry the previous
            // row's state.
            if (element.hasImage()) {
                image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image,
                        SOImageConfiguration.displayImageOptions(R.color.placeholder));
            } else {
                image.setVisibility(View.GONE);
            }
            name.setText(element.getName());
            date.setText(element.getReadableTime());
            String placeName = element.getPlaceToShow();
            place.setText(placeName);
            place.setVisibility(placeName != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (onViewHolderClicked != null) {
                // getAdapterPosition is read at tap time and is RecyclerView.NO_POSITION while the
                // row is being removed; the listener gets it as is.
                onViewHolderClicked.onItemClicked(getAdapterPosition(), element, v);
            }
        }
    }
}
