/*
 * Backs a single-choice list of every community, loaded once through
 * CustomMObjects.getAllCommunities when the adapter is built, so later changes appear only in a
 * new adapter. The checked row comes from the selectedId the caller passes, not from the
 * ListView's own choice state. getItemId returns the community id, which ListView hands to
 * item-click handlers.
 */
package pl.wm.coreguide.modules.map.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.database.geo_community;

/**
 * All communities by name, one checkable row each; the row of the selected community is checked.
 */
public class GeoCommunityAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<geo_community> list;
    /**
     * Compared with each community id. An id matching no community leaves every row unchecked.
     */
    private final long selectedId;

    public GeoCommunityAdapter(Activity activity, long selectedId) {
        this.inflater = LayoutInflater.from(activity);
        this.list = CustomMObjects.getAllCommunities();
        this.selectedId = selectedId;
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
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The framework single-choice layout has a CheckedTextView as its root, which the cast
            // below relies on.
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        geo_community community = list.get(position);
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(community.getName());
        // Set on every call, since a recycled row still carries the previous row's check state.
        row.setChecked(community.getId() == selectedId);
        return convertView;
    }
}
