/*
 * Shows polls as one-line rows. It starts empty and fills only when setData swaps in a list and
 * redraws. getItemId returns the poll's id, so list clicks carry it.
 */
package pl.wm.coreguide.modules.polls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.wm.mobilneapi.network.models.Poll;

/**
 * The polls by name, one row each.
 */
public class PollListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount works before setData. setData expects a non-null list,
     * since getCount calls size on it.
     */
    private List<Poll> list = new ArrayList<>();

    public PollListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself; the caller's later changes show after notifyDataSetChanged.
     */
    public void setData(List<Poll> list) {
        this.list = list;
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
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of simple_list_item_1 is a TextView, so the cast below holds for recycled
            // rows as well.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
