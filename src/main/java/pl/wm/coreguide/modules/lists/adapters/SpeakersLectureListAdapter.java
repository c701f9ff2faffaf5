/*
 * Shows event programme entries in a RecyclerView. Each row has the title, start and end times cut
 * from the time range string, the place, a triangle marking entries that have linked list
 * elements, and a favourite glyph. Tapping a row reports its position to OnItemClicked. Tapping
 * the glyph flips the stored favourite, updates the glyph, and reports the new state. The
 * favourite state on screen is read back from the glyph text, "F" for favourite and "E" otherwise.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.events_program;
import pl.wm.mobilneapi.UserDatabaseObjects;

public class SpeakersLectureListAdapter extends RecyclerView.Adapter<SpeakersLectureListAdapter.MyViewHolder> {

    private List<events_program> programList;

    /**
     * Used for the favourite glyph. When it is null, rows hide the glyph.
     */
    private Typeface typeface;

    //nasluchiwacz

    public interface OnItemClicked {
        /**
         * Receives row taps and favourite changes. isFavorite is the state after the change.
         */
        void onItemClicked(int position);

        void onFavoriteChange(int position, boolean isFavorite, MyViewHolder holder);
    }

    private OnItemClicked itemClicked;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, time_start, time_end, place, favorite, line;
        private RelativeLayout important;
        private Typeface typeface;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.event_element_title);
            time_start = (TextView) view.findViewById(R.id.event_element_time_start);
            time_end = (TextView) view.findViewById(R.id.event_element_time_end);
            place = (TextView) view.findViewById(R.id.event_element_place);
            important = (RelativeLayout) view.findViewById(R.id.important);
            favorite = (TextView) view.findViewById(R.id.event_element_favorite);
            line = (TextView) view.findViewById(R.id.event_element_line);
        }

        public void setElement(events_program event, Typeface typeface) {
            // The result is a drawable id: the red triangle when the entry has linked list
            // elements, the grey one otherwise.
            int type = setColor(event);
            important.setBackgroundResource(type);
            line.setVisibility(View.GONE);
            title.setText(event.getName());
            time_start.setText(getHourStart(event));
            time_end.setText(getHourEnd(event));
            // The place line joins the event name and the object name with " | ".
            place.setText(event.getEvents().getName() + " | " + event.getObjects().getName());
            if (typeface != null) {
                favorite.setTypeface(typeface);
                // The glyph starts from the favourite flag stored in UserDatabaseObjects for this
                // programme id.
                String fav = setFavorite(UserDatabaseObjects.isFavourite("events_program", event.getId()));
                favorite.setText(fav);
            } else {
                favorite.setVisibility(View.GONE);
            }
        }

        public int setColor(events_program eventsProgram) {
            return (eventsProgram.getLists_elements().size() > 0 ? R.drawable.triangle_red : R.drawable.triangle_gray);
        }

        public boolean checkFavorite(TextView favorite) {
            // Reads the state from the glyph text, so only "F" counts as favourite.
            return favorite.getText().toString().equals("F");

        }

        public String setFavorite(boolean isFavorite) {
            return (isFavorite ? "F" : "E");
        }

        /**
         * isFavorite is the current state, not the wanted one. True stores false and shows "E",
         * and false stores true and shows "F".
         */
        public void changeFavorite(boolean isFavorite, long id) {
            if (isFavorite) {
                favorite.setText("E");
                UserDatabaseObjects.setFavourite(false, "events_program", id);
            } else {
                favorite.setText("F");
                UserDatabaseObjects.setFavourite(true, "events_program", id);
            }
        }

        public String getHourStart(events_program event) {
            // Takes the first five characters of the time range, e.g. "09:00" from "09:00 -
            // 10:30". A shorter string makes substring throw.
            return event.getTimeFromTo().substring(0, 5);
        }

        public String getHourEnd(events_program event) {
            // Takes characters 7 through 12 of the time range. A string shorter than 13 characters
            // makes substring throw.
            return event.getTimeFromTo().substring(7, 13);
        }
    }

    public SpeakersLectureListAdapter(List<events_program> programList, OnItemClicked itemClicked, Typeface typeface) {
        this.programList = programList;
        this.itemClicked = itemClicked;
        this.typeface = typeface;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with its parent but not attached, so RecyclerView can add the view itself.
        View elememtView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_event_program_element, parent, false);

        return new MyViewHolder(elememtView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final events_program eventsProgram = programList.get(position);
        holder.setElement(eventsProgram, this.typeface);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClicked.onItemClicked(position);
            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current state is read from the glyph before the flip, and the listener gets
                // the negated value, which is the new state.
                boolean isfavorite = holder.favorite.getText().toString().equals("F");
                holder.changeFavorite(isfavorite, eventsProgram.getId());
                itemClicked.onFavoriteChange(position, !isfavorite, holder);
            }
        });
    }

    public void addElement(int position, events_program eventsProgram, MyViewHolder holder) {
        // Inserts the entry at the given position. changeFavorite(false, ...) then stores it as a
        // favourite, and setElement redraws the holder from the stored flag.
        programList.add(position, eventsProgram);
        holder.changeFavorite(false, eventsProgram.getId());
        holder.setElement(eventsProgram, this.typeface);
    }

    public boolean firstElement(events_program eventsProgram) {
        // Compares with equals against the first entry. On an empty list, get(0) throws.
        return programList.get(0).equals(eventsProgram);
    }

    public boolean isFavorite(MyViewHolder holder) {
        return holder.checkFavorite(holder.favorite);
    }

    public events_program getEvents_program(int position) {
        return programList.get(position);
    }

    public void changeFavorite(int position, boolean isFavorite, MyViewHolder holder) {
        holder.changeFavorite(isFavorite, programList.get(position).getId());
    }

    @Override
    public int getItemCount() {
        return programList.size();
    }
}
