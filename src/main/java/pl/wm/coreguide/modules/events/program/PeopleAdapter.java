/*
 * Lists the people of a programme entry, one row_program_person row each. setData copies the given
 * list into the adapter's own list and notifies, so later changes to the caller's list do not
 * show. getView looks up the three subviews on every call. It also sets each visibility in both
 * branches, since a recycled view may keep the previous row's state.
 */
package pl.wm.coreguide.modules.events.program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.lists_elements;

/**
 * The people of a programme entry (speakers): photo, name and description, one row each.
 */
public class PeopleAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final boolean showImages;
    /**
     * The adapter's own copy, never null; the adapter shows no rows until setData.
     */
    private final List<lists_elements> list = new ArrayList<>();

    /**
     * showImages false leaves the photos out.
     */
    public PeopleAdapter(Context context, boolean showImages) {
        this.inflater = LayoutInflater.from(context);
        this.showImages = showImages;
    }

    /**
     * list must not be null, as addAll throws on null.
     */
    public void setData(List<lists_elements> list) {
        this.list.clear();
        this.list.addAll(list);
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
        // The row id is the element's own id, not its position.
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given; no holder is kept, so findViewById runs on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_program_person, parent, false);
        }
        lists_elements person = list.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView description = (TextView) convertView.findViewById(R.id.description);

        if (showImages) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(person.getImageUrl(), image,
                    SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
        } else {
            image.setVisibility(View.GONE);
        }
        name.setText(person.getName());
        // The spanned description is flattened to plain text and trimmed, so a blank description
        // hides the field instead of leaving an empty gap.
        String text = person.getSpannedDescription().toString().trim();
        description.setText(text);
        description.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
