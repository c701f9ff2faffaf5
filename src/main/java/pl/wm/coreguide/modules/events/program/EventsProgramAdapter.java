/*
 * Feeds a ListView with rows of event program elements, one row per item in the public list.
 * Callers fill that list through setData or shrink it through remove. getView then binds each row
 * from a cached ViewHolder with the time range, the favourite toggle, a stripped description,
 * comma-joined people and the place, and hides any part that has no data. Favourite taps are not
 * handled here but are forwarded, with the row's element, to the EventProgramInterface given at
 * construction. The heart label is re-read from the user favourites store on every bind.
 */
package pl.wm.coreguide.modules.events.program;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.events_program;
import pl.wm.database.events_program_lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;

/**
 * Adapter dla listy w wydarzeniu
 */
public class EventsProgramAdapter extends BaseAdapter {
    /**
     * Read once in the constructor from a boolean resource and applied to every row's favourite
     * toggle.
     */
    private boolean showFavourite; //pokazuj ikonę ulubionego na liście plan
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Public and changed in place by setData and remove; getCount, getItem and getView all read
     * it, so row positions index this list.
     */
    public List<events_program> list = new ArrayList<>();
    private EventProgramInterface programInterface;
    /**
     * When true, rows pass false to getTimeFromTo; otherwise they pass true.
     */
    private boolean onlyFavourites;

    /**
     * Konstruktor adaptera
     *
     * @param activity         activity
     * @param programInterface program interface
     * @param onlyFavourites   czy pokazywać jedynie ulubione
     */
    public EventsProgramAdapter(Activity activity, EventProgramInterface programInterface, boolean onlyFavourites) {
        this.activity = activity;
        this.programInterface = programInterface;
        this.onlyFavourites = onlyFavourites;
        showFavourite = activity.getResources().getBoolean(R.bool.event_alarm_enabled);
        mInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Ustawia dane do adaptera
     *
     * @param program lista elementów planu
     */
    public void setData(List<events_program> program) {
        // Refills the existing list rather than replacing it, and does not call
        // notifyDataSetChanged, so callers must notify the adapter afterwards for the ListView to
        // redraw.
        list.clear();
        list.addAll(program);
    }

    /**
     * Usuwa element
     *
     * @param element element planu
     */
    public void remove(events_program element) {
        // Removes the first element equal to the argument and redraws; if none matches, only the
        // redraw happens.
        list.remove(element);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are removed or replaced.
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

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows inflate the layout and cache their child views in a ViewHolder stored as the
        // tag; recycled rows reuse that holder, so every field below has to be reset on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.fragment_event_element, null);
            holder.hours = (TextView) convertView.findViewById(R.id.hours);
            holder.favourite = (TextView) convertView.findViewById(R.id.favourite);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.place = (TextView) convertView.findViewById(R.id.place);
            holder.peopleLayout = (LinearLayout) convertView.findViewById(R.id.people_layout);
            holder.people = (TextView) convertView.findViewById(R.id.people);
            holder.placeLayout = (LinearLayout) convertView.findViewById(R.id.place_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For an out-of-range position the view is returned without being bound.
        if (position < list.size()) {
            final events_program element;
            element = list.get(position);
            holder.hours.setText(element.getTimeFromTo(!onlyFavourites));
            holder.favourite.setVisibility(showFavourite ? View.VISIBLE : View.GONE);
            // The filled or empty heart string is chosen from the favourites store for this
            // element's id.
            holder.favourite.setText(activity.getString(UserDatabaseObjects.isFavourite("events_program",
                    element.getId()) ? R.string.icon_heart_filled : R.string.icon_heart_empty));
            // The listener is reattached on every bind so that a recycled row reports the element
            // it now shows, not the one it showed before.
            holder.favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    programInterface.onFavClicked(v, element);
                }
            });
            holder.name.setText(element.getName());
            // Html.fromHtml strips the markup; a description that is empty, or only tags and
            // whitespace, hides the field.
            String desc = Html.fromHtml(element.getDescription()).toString().trim();
            if (desc.length() > 0) {
                holder.description.setText(desc);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.description.setVisibility(View.GONE);
            }

            List<events_program_lists_elements> allPeople = element.getEvents_program_lists_elementsList();

            // Names of the linked list elements are joined with commas, e.g. A, B and C give "A,
            // B, C"; with no links the whole people row is hidden.
            if (allPeople.size() > 0) {
                String peopleList = allPeople.get(0).getLists_elements().getName();
                for (int i = 1; i < allPeople.size(); i++) {
                    peopleList += ", " + allPeople.get(i).getLists_elements().getName();
                }
                holder.people.setText(peopleList);
                holder.peopleLayout.setVisibility(View.VISIBLE);
            } else {
                holder.peopleLayout.setVisibility(View.GONE);
            }

            // The place row shows only when the element has a linked object.
            if (element.getObjects() != null) {
                holder.place.setText(element.getObjects().getName());
                holder.placeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.placeLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holder
     */
    public static class ViewHolder {
        public TextView hours;
        public TextView name;
        public LinearLayout peopleLayout;
        public TextView people;
        public TextView description;
        public LinearLayout placeLayout;
        public TextView place;
        public TextView favourite;
    }
}
