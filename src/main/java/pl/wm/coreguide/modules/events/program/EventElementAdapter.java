/*
 * A RecyclerView adapter listing the program entries of an event, one row each, showing start and
 * end time, name, place with speaker names, a coloured marker and a divider on every row but the
 * first. With a typeface, each row shows a favourite toggle whose state is kept as the letter "F"
 * or "E" in its text and written to UserDatabaseObjects on each click. The constructor that takes
 * a fragment and three id lists leaves the typeface null, so the toggle is hidden. When that
 * fragment is an EventElementFavoriteFragment, it shows a bell instead. Clicks are passed to an
 * OnItemClicked callback, and the row count comes from itemCount, not from the list size.
 */
package pl.wm.coreguide.modules.events.program;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.events_program;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;

public class EventElementAdapter extends RecyclerView.Adapter<EventElementAdapter.MyViewHolder> {
    private List<events_program> events_programList;
    /**
     * getItemCount returns this value, which is only reset by the constructors, deleteElement and
     * setItemCount, so a caller that inserts through addElement must call setItemCount for the new
     * row to be counted.
     */
    private int itemCount;
    private OnItemClicked itemClicked;
    private Typeface typeface;
    private Fragment fragment;
    /**
     * Lists of program ids, checked only for membership in showBell; an id found in any of the
     * three gives the same bell state.
     */
    List<Long> tenMinutes;
    List<Long> tweentyMinutes;
    List<Long> fiveMinutes;


    /**
     * Callbacks to the host; the holder is passed so the host can call changeFavorite, setBell or
     * addElement back on the same row.
     */
    public interface OnItemClicked {
        void onFavoriteChange(int position, boolean isFavorite, MyViewHolder holder);
        void onItemClicked(int position);
        void setTime(int position,MyViewHolder holder);
    }

    public EventElementAdapter(List<events_program> events_programList, OnItemClicked itemClicked, Typeface typeface) {
        this.events_programList = events_programList;
        this.itemClicked = itemClicked;
        this.itemCount = events_programList.size();
        this.typeface = typeface;
    }

    /**
     * typeface is left null, so setElement hides the favourite toggle on every row built by this
     * adapter.
     */
    public EventElementAdapter(Fragment fragment,List<events_program> events_programList, OnItemClicked itemClicked, List<Long> fiveMinutes, List<Long> tenMinutes,List<Long> tweentyMinutes) {
        this.fragment = fragment;
        this.events_programList = events_programList;
        this.itemClicked = itemClicked;
        this.itemCount = events_programList.size();
        this.fiveMinutes = fiveMinutes;
        this.tenMinutes = tenMinutes;
        this.tweentyMinutes = tweentyMinutes;
        typeface = null;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elememtView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event_program_element, parent, false);
        return new MyViewHolder(elememtView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final events_program eventsProgram = events_programList.get(position);
        holder.setElement(eventsProgram, firstElement(eventsProgram), typeface);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time; deleteElement calls notifyDataSetChanged,
                // so remaining rows are rebound with fresh positions.
                itemClicked.onItemClicked(position);
            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "F" means the row is currently a favourite. For "F", isfavorite is true,
                // changeFavorite sets "E" and stores false, and the callback receives the new
                // state false.
                boolean isfavorite = holder.favorite.getText().toString().equals("F");
                holder.changeFavorite(isfavorite, eventsProgram.getId());
                itemClicked.onFavoriteChange(position, !isfavorite, holder);
            }
        });

        if (fragment!=null&&fragment instanceof EventElementFavoriteFragment){
            holder.showBell(eventsProgram.getId(),fiveMinutes,tenMinutes,tweentyMinutes);
            holder.bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClicked.setTime(position,holder);
                }
            });
        }



    }

    /**
     * The row's divider is hidden when the entry equals the list's first entry; get(0) needs a
     * non-empty list, which binding and addElement both ensure.
     */
    public boolean firstElement(events_program eventsProgram) {
        return events_programList.get(0).equals(eventsProgram)?true:false;
    }

    /**
     * isFavorite is the current state; the holder switches the row and the stored flag to the
     * opposite.
     */
    public void changeFavorite(int position, boolean isFavorite, MyViewHolder holder) {
        holder.changeFavorite(isFavorite, events_programList.get(position).getId());
    }

    public void setBell(MyViewHolder holder, int time){
        holder.setBell(time);
    }

    public void deleteElement(int position) {
        events_programList.remove(position);
        this.itemCount = events_programList.size();
        notifyDataSetChanged();
    }

    /**
     * Inserts into the list and rebinds the given holder; changeFavorite(false, ...) sets "F" and
     * stores the entry as a favourite again. The item count is left unchanged.
     */
    public void addElement(int position, events_program eventsProgram, MyViewHolder holder) {
        events_programList.add(position, eventsProgram);
        holder.changeFavorite(false, eventsProgram.getId());
        holder.setElement(eventsProgram, firstElement(eventsProgram), typeface);
    }

    public boolean isFavorite(MyViewHolder holder) {
        return holder.checkFavorite(holder.favorite);
    }

    public events_program getEvents_program(int position) {
        return events_programList.get(position);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView time_start;
        private TextView time_end;

        private TextView bell;
        private RelativeLayout bellLayout;

        private TextView title;
        private TextView place;
        private RelativeLayout important;
        private TextView eventDivaider;
        private TextView favorite;
        private Typeface typeface;


        public MyViewHolder(View view) {
            super(view);
            bell = (TextView) view.findViewById(R.id.event_element_alarm);
            bellLayout = (RelativeLayout) view.findViewById(R.id.bell_layout);
            time_start = (TextView) view.findViewById(R.id.event_element_time_start);
            time_end = (TextView) view.findViewById(R.id.event_element_time_end);
            title = (TextView) view.findViewById(R.id.event_element_title);
            place = (TextView) view.findViewById(R.id.event_element_place);
            important = (RelativeLayout) view.findViewById(R.id.important);
            eventDivaider = (TextView) view.findViewById(R.id.event_element_line);
            favorite = (TextView) view.findViewById(R.id.event_element_favorite);
        }

        /**
         * The favourite letter is read from the stored flag each time a row is bound, so recycled
         * rows show the right state.
         */
        public void setElement(events_program events_program, boolean firstElement, Typeface typeface) {
            time_start.setText(getHourStart(events_program));
            time_end.setText(getHourEnd(events_program));
            title.setText(events_program.getName());
            place.setText(getPlaceAndSpeakers(events_program));
            important.setBackgroundResource(setColor(events_program));
            if (typeface != null) {
                favorite.setTypeface(typeface);
                favorite.setText(setFavorite(UserDatabaseObjects.isFavourite("events_program", events_program.getId().longValue())));
            } else {
                favorite.setVisibility(View.GONE);
            }

            eventDivaider.setVisibility(firstElement ? View.GONE : View.VISIBLE);

        }

        /**
         * The returned letter is what checkFavorite and the click handler compare against.
         */
        public String setFavorite(boolean isFavorite) {
            if (isFavorite) {
                return "F";
            } else {
                return "E";
            }
        }


        public void changeFavorite(boolean isFavorite, long id) {
            if (isFavorite) {
                favorite.setText("E");
                UserDatabaseObjects.setFavourite(false, "events_program", id);
            } else {
                favorite.setText("F");
                UserDatabaseObjects.setFavourite(true, "events_program", id);
            }
        }

        public boolean checkFavorite(TextView favorite) {
            return favorite.getText().toString().equals("F");
        }

        /**
         * Relies on a fixed layout of getTimeFromTo: characters 0 to 4 are the start, 7 to 12 the
         * end. For "10:00 - 11:30" the end is " 11:30", with its leading space; a shorter string
         * throws StringIndexOutOfBoundsException.
         */
        public String getHourStart(events_program events_program) {
            return events_program.getTimeFromTo().substring(0, 5);
        }

        public String getHourEnd(events_program events_program) {
            return events_program.getTimeFromTo().substring(7, 13);
        }

        public String getPlaceAndSpeakers(events_program events_program) {
            // With place "Hall A" and speakers X and Y, the result is "Hall A | X | Y"; with no
            // speakers it is just the place name.
            return events_program.getLists_elements().size() > 0 ? events_program.getObjects().getName() + getSpeakers(events_program.getLists_elements())
                    : events_program.getObjects().getName();
        }

        public String getSpeakers(List<lists_elements> lists_elementsList) {
            String speakers = "";
            for (int i = 0; i < lists_elementsList.size(); i++) {
                speakers +=" | "+ lists_elementsList.get(i).getName();
            }
            return speakers;
        }

        /**
         * Red marker when the entry has linked list elements (speakers), gray otherwise.
         */
        public int setColor(events_program events_program) {
            return events_program.getLists_elements().size() > 0 ? R.drawable.triangle_red : R.drawable.triangle_gray;
        }

        /**
         * The bell layout is made visible on each call; an id found in any of the three lists
         * gives setBell(3), otherwise setBell(0).
         */
        public void showBell(long id, List<Long> fiveMin, List<Long> tenMin, List<Long> tweentyMin){
            bellLayout.setVisibility(View.VISIBLE);
            if (fiveMin.contains( id) || tenMin.contains(id) || tweentyMin.contains(id)) {
                setBell(3);
            } else {
                setBell(0);
            }
        }

        /**
         * Only zero is distinguished: 0 gives "2", any other value gives "3".
         */
        public void setBell(int time){
            if (time==0){
                bell.setText("2");
            }else {
                bell.setText("3");
            }
        }
    }
}
