/*
 * Binds a list of quest rows to a list view, inflating the row layout only for new views and
 * reusing child views through a holder stored in each row's tag. The points, percentage and time
 * texts come from QuestHelper as spannables, cached per position in an array that runs parallel to
 * the list, so scrolling reuses them instead of rebuilding them. setData replaces the rows and
 * resets the whole cache. clearCache only queues a position, and the queued slots are emptied on
 * the next notifyDataSetChanged, so a row is rebuilt only when clearCache is followed by that
 * call.
 */
package pl.wm.coreguide.modules.quests;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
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
import pl.wm.database.quests;

public class QuestsAdapter<T extends quests> extends BaseAdapter {

    /**
     * Rows shown by the adapter, refilled in place by setData. spanHolders is indexed by the same
     * positions, so the two must stay the same length.
     */
    public List<T> list = new ArrayList<T>();
    /**
     * Cached spans per row position. A null slot means that row's spans are rebuilt the next time
     * getView binds it.
     */
    private SpanHolder[] spanHolders;
    /**
     * Positions queued by clearCache and nulled in spanHolders on the next notifyDataSetChanged.
     */
    private List<Integer> indexesToRefresh = new ArrayList<>();
    final private int placeholderId;
    private final QuestHelper questHelper;

    public static class ViewHolder {

        public View parent;
        public TextView name;
        public TextView points;
        public TextView percentage;
        public TextView time;
        public ImageView image;
        public long id;
    }

    private LayoutInflater mInflater;

    public QuestsAdapter(Activity activity,
                         QuestHelper questHelper) {
        this.questHelper = questHelper;
        // Read through the overridable getPlaceholderId so a subclass can pick another
        // placeholder. The value is fixed for the adapter's life.
        placeholderId = getPlaceholderId();

        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Colour resource passed to the image loader options in getItemView and shown in place of a
     * row image.
     */
    protected int getPlaceholderId() {
        return R.color.half_shadow;
    }

    public void setData(List<T> hours) {
        this.list.clear();
        // A fresh array drops every cached span when the data changes. Indexes already queued are
        // dropped as well, since their slots no longer exist.
        spanHolders = new SpanHolder[hours.size()];
        indexesToRefresh.clear();
        this.list.addAll(hours);
        this.notifyDataSetChanged();
    }

    /**
     * Only queues the position, and nothing changes on screen until notifyDataSetChanged runs.
     * Queuing the same index twice has the same result as once.
     */
    public void clearCache(int index){
        indexesToRefresh.add(index);
    }

    @Override
    public void notifyDataSetChanged() {
        // Queued slots are nulled before the list view redraws, so the getView calls that follow
        // rebuild those spans. For example, clearCache(2) then notifyDataSetChanged() empties slot
        // 2 and leaves every other row cached.
        for(int index : indexesToRefresh){
            spanHolders[index] = null;
        }
        indexesToRefresh.clear();
        super.notifyDataSetChanged();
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
        // The position doubles as the id, so an id is not tied to a quest across setData calls.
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

        // A recycled row already carries its holder in the tag, so inflation and view lookups run
        // only for new rows.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so the row root's layout params are not resolved against
            // the list view.
            convertView = mInflater.inflate(R.layout.row_quest, null);
            holder.parent = convertView.findViewById(R.id.parent);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        T element = list.get(position);
        holder.id = element.getId();


        if (position < list.size()) {

            // Rows without an image hide the image view, so a recycled row never keeps the
            // previous row's picture visible.
            if (element.hasImage()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), holder.image,
                        SOImageConfiguration.displayImageOptions(placeholderId));
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.name.setText(element.getName());

            // Spans are cached per position until cleared with clearCache()
            SpanHolder spanHolder = spanHolders[position];
            // Only the first bind of a position asks QuestHelper for the three spans. Later binds
            // reuse them until the slot is cleared.
            if(spanHolder == null){
                spanHolder = new SpanHolder();
                spanHolder.pointsSpannable = questHelper.getPointsSpan(element);
                spanHolder.percentageSpannable = questHelper.getPercentageSpan(element);
                spanHolder.timeSpannable = questHelper.getTimeSpan(element);
                spanHolders[position] = spanHolder;
            }
            holder.points.setText(spanHolder.pointsSpannable);
            holder.percentage.setText(spanHolder.percentageSpannable);
            holder.time.setText(spanHolder.timeSpannable);

        }

        return convertView;
    }

    public static class SpanHolder{
        private Spannable pointsSpannable;
        private Spannable percentageSpannable;
        private Spannable timeSpannable;
    }
}
