/*
 * Backs a ListView of trail rows. setData copies the trails into the adapter's own list, and
 * getView inflates or reuses a row_trail layout, caches its child views in a ViewHolder kept as
 * the row's tag, and fills the name, colour bar, image, a type/difficulty line and a length/time
 * line. Labels and the placeholder are read once in the constructor. Link taps go from the row's
 * link text through the ViewHolder to the OnLinkClickListener given at construction.
 */
package pl.wm.coreguide.modules.trails;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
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
import pl.wm.database.trails;

public class TrailsAdapter<T extends trails> extends BaseAdapter {

    private final String typeLabel;
    private final String lengthLabel;
    private final String linkLabel;
    /**
     * Resource id the image loader shows while a row image loads; it is fixed at construction from
     * getPlaceholderId.
     */
    private final int placeholderId;

    private final boolean showLinks;

    private LayoutInflater mInflater;

    private Activity activity;

    /**
     * Owned copy that setData fills; it is public, so direct edits do not notify the list view.
     */
    public List<T> list = new ArrayList<T>();

    private OnLinkClickListener onLinkClickListener;

    public TrailsAdapter(Activity activity, OnLinkClickListener onLinkClickListener, boolean showLinks) {
        this.activity = activity;
        this.onLinkClickListener = onLinkClickListener;
        this.showLinks = showLinks;

        // The type and length labels get a trailing space, so the bold value that getSpan appends
        // does not touch the label text.
        typeLabel = activity.getString(R.string.trail_type) + " ";
        lengthLabel = activity.getString(R.string.trail_length) + " ";
        linkLabel = activity.getString(R.string.trail_link);
        placeholderId = getPlaceholderId();

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Called from the constructor, so an override runs before any subclass field initialisers and
     * must not depend on them.
     */
    protected int getPlaceholderId() {
        return R.color.placeholder;
    }

    /**
     * Clears and refills the owned list instead of keeping the caller's reference, so later
     * changes to the passed list are not seen until setData is called again.
     */
    public void setData(List<T> list) {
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
        // Row ids are positions, so they change whenever setData reorders the list.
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
        T element = list.get(position);

        ViewHolder holder;

        // New rows are inflated once and their views looked up once. Recycled rows reuse the
        // holder kept in the tag, so that tag must be a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_trail, null);

            holder.parent = convertView.findViewById(R.id.parent);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.color = convertView.findViewById(R.id.color);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.length = (TextView) convertView.findViewById(R.id.length);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.linkLayout = convertView.findViewById(R.id.link_layout);
            holder.linkTextView = (TextView) convertView.findViewById(R.id.link_textview);

            // The listener is attached only at inflation and reads holder.trail when tapped, so a
            // recycled row reports the trail it currently shows.
            holder.setOnLinkClickListener();

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id = element.getId();

        if (position < list.size()) {
            holder.trail = element;

            // Rows without an image collapse the image view, so a recycled row does not keep the
            // previous trail's picture visible.
            if (element.hasImage()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(600), holder.image, SOImageConfiguration.displayImageOptions(placeholderId));

                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.name.setText(element.getName());
            holder.type.setText(getTypeSpan(element));
            holder.length.setText(getLengthSpan(element));
            holder.color.setBackgroundColor(element.getColorInt());

            if (element.hasLinkTitle()) {
                holder.linkTextView.setText(element.getWww_title());
            } else {
                holder.linkTextView.setText(linkLabel);
            }

            // The link row appears only when links are enabled for this adapter and the trail has
            // a link.
            holder.linkLayout.setVisibility(showLinks && element.hasLink() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Joins the type name and difficulty with a bar, falls back to whichever one is non-empty, and
     * gives '-' when both are empty. For example, type 'Walking' with level 7 has no difficulty
     * text, so the row shows just 'Walking'.
     */
    private Spanned getTypeSpan(trails point) {
        String typeName = point.getTrails_type().getName();
        String diffName = getDifficulty(point.getLevel());
        String result = "-";

        if (!typeName.isEmpty() && !diffName.isEmpty()) {
            result = typeName + " | " + diffName;
        } else if (!typeName.isEmpty()) {
            result = typeName;
        } else if (!diffName.isEmpty()) {
            result = diffName;
        }

        return getSpan(typeLabel, result);
    }

    /**
     * Uses the same fallback as the type line: length '5 km' with an empty time yields '5 km', and
     * both empty yields '-'.
     */
    private Spanned getLengthSpan(trails point) {
        String length = point.getLength();
        String time = point.getTime();
        String result = "-";

        if (!length.isEmpty() && !time.isEmpty()) {
            result = length + " | " + time;
        } else if (!length.isEmpty()) {
            result = length;
        } else if (!time.isEmpty()) {
            result = time;
        }

        return getSpan(lengthLabel, result);
    }

    /**
     * Maps levels 1 to 5 to their string resources. Any other level, including 0, gives an empty
     * string, which the type line then leaves out.
     */
    public String getDifficulty(int level) {
        String result = "";

        switch (level) {
            case 1:
                result = activity.getString(R.string.trail_level1);
                break;
            case 2:
                result = activity.getString(R.string.trail_level2);
                break;
            case 3:
                result = activity.getString(R.string.trail_level3);
                break;
            case 4:
                result = activity.getString(R.string.trail_level4);
                break;
            case 5:
                result = activity.getString(R.string.trail_level5);
                break;
        }

        return result;
    }

    /**
     * The label stays plain and the value is wrapped in b tags; Html.fromHtml reads both strings
     * as markup.
     */
    private Spanned getSpan(String normalText, String boldText) {
        return Html.fromHtml(normalText + "<b>" + boldText + "</b>");
    }

    public class ViewHolder {

        public View parent;
        public long id;
        public TextView name;
        public View color;
        public TextView type;
        public TextView length;
        public ImageView image;
        public View linkLayout;
        public TextView linkTextView;
        public trails trail;

        public void setOnLinkClickListener() {
            linkTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLinkClickListener != null) {
                        onLinkClickListener.onLinkClicked(trail);
                    }
                }
            });
        }
    }

    public interface OnLinkClickListener {
        void onLinkClicked(trails element);
    }
}
