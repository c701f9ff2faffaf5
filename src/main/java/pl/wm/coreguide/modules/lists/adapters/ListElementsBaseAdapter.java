/*
 * Shows the elements of one list in a ListView, with row layout, placeholder colour and voting
 * display chosen once from the list's type and voting mode. setData fills the shown list and keeps
 * a full copy for searching. Each time the shown list changes, filterData rebuilds the positions
 * that get a category header. getView inflates or reuses a row, finds its views through bindVoting
 * and bindOther, and fills it through setupViews and setupVotingView. getFilter matches text
 * against the full copy and passes the result back through filterData, so headers follow the
 * filtered rows. Subclasses change rows by overriding getLayoutId, getHolder, bindOther and
 * setupViews.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.comments;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;

/**
 * Basic implementation of common list functions and layout
 * implement separately custom adapter if needed
 */
public class ListElementsBaseAdapter extends BaseAdapter implements Filterable {

    protected static final long DELAY_INTERVAL = 0;
    protected static long lastRefreshTime;

    /**
     * list is what the ListView shows, and positions index into it. searchList keeps the full data
     * from the last setData and is the source of every search, so narrowing list never drops
     * elements for good.
     */
    protected List<lists_elements> list = new ArrayList<lists_elements>();
    protected List<lists_elements> searchList = new ArrayList<lists_elements>();

    /**
     * index => list position, for each category first element index
     */
    protected List<Integer> indexes = new ArrayList<Integer>();


    protected DecimalFormat decim = new DecimalFormat("0.0");

    protected Activity activity;
    protected LayoutInflater mInflater;

    /**
     * These four are fixed at construction. An adapter therefore uses one row layout and one
     * placeholder for its whole life.
     */
    protected final String type;
    protected final int voting;
    protected final int placeholderId;
    protected final int layoutId;
    /**
     * Should show category header for each 1st subsequent category element
     */
    protected final boolean showCategoryHeader;

    protected ProjectVoteInterface voteInterface;


    public ListElementsBaseAdapter(Activity activity, lists list, ProjectVoteInterface voteInterface) {
        this.activity = activity;
        this.voting = list.getVoting();
        this.type = list.getType();
        // getPlaceholderId reads type, so type has to be assigned before this call.
        this.placeholderId = getPlaceholderId();
        // This runs inside the base constructor, before any subclass constructor body. An override
        // therefore sees its own class's fields still unset and can rely only on the list
        // argument.
        this.layoutId = getLayoutId(list);
        this.voteInterface = voteInterface;
        this.showCategoryHeader = list.showCategoryHeader();

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The first matching type wins, checked in the order element, news, community, product,
     * people, gallery. A list matching none of them gets the base row.
     */
    protected int getLayoutId(lists list) {
        return list.isElementType() ? R.layout.row_list_element :
                list.isNewsType() ? R.layout.row_list_news :
                        list.isCommunityType() ? R.layout.row_list_community :
                                list.isProductType() ? R.layout.row_list_product :
                                        list.isPeopleType() ? R.layout.row_list_people :
                                                list.isGalleryType() ? R.layout.row_list_gallery : R.layout.row_list_base;
    }

    protected int getPlaceholderId() {
        // Community rows get a transparent placeholder, so no coloured box shows while their image
        // loads.
        return type.equalsIgnoreCase("community") ? R.color.transparent : R.color.placeholder;
    }

    /**
     * Set list data used by adapter
     *
     * @param data
     */
    public void setData(List<lists_elements> data) {
        // filterData copies data into list and rebuilds headers. searchList gets its own copy, so
        // changes made later to list or to the caller's list do not reach it.
        filterData(data);
        searchList = new ArrayList<lists_elements>(data);
    }

    private void filterData(List<lists_elements> data) {
        // list is cleared before it is refilled. A null or empty argument leaves the adapter
        // empty, and showCategoryHeaders then adds no headers.
        list.clear();
        if (data != null && data.size() > 0) {
            list.addAll(data);
        }

        indexes.clear();
        if (showCategoryHeaders()) {
            addCategoryHeaders();
        }
    }

    private boolean showCategoryHeaders() {
        return list.size() != 0 && showCategoryHeader;
    }

    /**
     * Add category headers for each 1st element of subsequent categories
     */
    private void addCategoryHeaders() {
        // Only the first position of each category id gets a header, even when a category comes
        // back later. Example: category ids 5,5,7,5 give indexes [0,2], and position 3 has no
        // header.
        List<Long> ids = new ArrayList<Long>();

        for (int i = 0; i < list.size(); i++) {
            lists_elements single = list.get(i);
            if (!ids.contains(single.getCategoryId())) {
                ids.add(single.getCategoryId());
                indexes.add(i);
            }
        }

    }


    protected void bindVoting(BaseHolder holder, View view) {
        // These views exist in every row layout, so they are found without null checks. root is
        // the row container, which also takes vote taps.
        holder.root = view.findViewById(R.id.relativeRestaurant);
        holder.scoreLayout = (LinearLayout) view.findViewById(R.id.scoreLayout);
        holder.ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
        holder.averageScore = (TextView) view.findViewById(R.id.averageScore);
        holder.scoreCount = (TextView) view.findViewById(R.id.scoreCount);
        holder.rate = (TextView) view.findViewById(R.id.rate);
    }

    /**
     * The last four views are looked up only if the inflated layout has them, so their holder
     * fields stay null otherwise. setupViews checks content, categoryName and community for null,
     * but not date.
     */
    protected void bindOther(BaseHolder holder, View view) {
        ViewHolder vh = (ViewHolder) holder;
        vh.name = (TextView) view.findViewById(R.id.name);
        vh.image = (ImageView) view.findViewById(R.id.image);
        vh.description = (TextView) view.findViewById(R.id.description);

        if (view.findViewById(R.id.date) != null) {
            vh.date = (TextView) view.findViewById(R.id.date);
        }

        if (view.findViewById(R.id.categoryName) != null) {
            vh.categoryName = (TextView) view.findViewById(R.id.categoryName);
        }
        if (view.findViewById(R.id.content) != null) {
            vh.content = (TextView) view.findViewById(R.id.content);
        }
        if (view.findViewById(R.id.community) != null) {
            vh.community = (TextView) view.findViewById(R.id.community);
        }
    }

    /**
     * bindOther and setupViews cast to the type returned here, so an override of one of the three
     * must keep all three consistent.
     */
    protected BaseHolder getHolder() {
        return new ViewHolder();
    }

    private boolean showSmallerImage() {
        return type.equalsIgnoreCase("people");
    }

    /**
     * People and community rows keep the image view even without an image URL, so the placeholder
     * fills it.
     */
    private boolean showEmptyImage() {
        return type.equalsIgnoreCase("people") || type.equalsIgnoreCase("community");
    }

    private boolean cacheInMemory() {
        return type.equalsIgnoreCase("community");
    }

    /**
     * setup content, image, score, votes, category
     *
     * @param baseHolder
     * @param element
     * @param position
     */
    protected void setupViews(BaseHolder baseHolder, lists_elements element, int position) {

        ViewHolder holder = (ViewHolder) baseHolder;
        if (element.hasImage() || showEmptyImage()) {
            // People images load from a URL passed through SOHelper.convertImageUrl with "z1".
            // Community images use memory-cached options, and all others use the default display
            // options.
            ImageLoader.getInstance().displayImage(showSmallerImage() ? SOHelper.convertImageUrl(element.getImageUrl(), "z1") : element.getImageUrl(),
                    holder.image, cacheInMemory() ? SOImageConfiguration.memCache(placeholderId) : SOImageConfiguration.displayImageOptions(placeholderId));
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.name.setText(element.getName());


        if (holder.content != null) {
            holder.content.setText(element.getNotNullContent());
        }

        // The header is shown only at first-of-category positions. Both visibility branches must
        // run, because a recycled row may still show a header from an earlier position.
        boolean showCategory = indexes.contains(position);
        if (showCategory) {
            lists_categories category = CustomMObjects.getCategory(element.getCategoryId());
            if (holder.categoryName != null) {
                // A null category lookup falls back to the generic "other" label.
                holder.categoryName.setText(category != null ? category.getName() : activity.getString(R.string.lists_categories_other));
            }
        }
        if (holder.categoryName != null) {
            holder.categoryName.setVisibility(showCategory ? View.VISIBLE : View.GONE);
        }

        // The community label appears only for contact-type lists that have a community set. In
        // every other case it is hidden.
        boolean showCommunity = element.getGeoCommunity() != null && type.equalsIgnoreCase("contact");
        if (holder.community != null) {
            if (showCommunity) {
                holder.community.setText(element.getGeoCommunity().getName());
            }
            holder.community.setVisibility(showCommunity ? View.VISIBLE : View.GONE);
        }

        String description;
        // News rows take their description from the content with HTML stripped, and also show the
        // creation date. Other rows use the description field.
        if (element.getLists().isNewsType()) {
            description = Html.fromHtml(element.getNotNullContent()).toString().trim();
            holder.date.setText(SoDateHelper.getDate(element.getCreated(), SoDateHelper.SHOW_ALL));
        } else {
            description = Html.fromHtml(element.getNotNullDescription()).toString().trim();
        }

        setupVotingView(holder, element);

        // The description view is hidden when stripping HTML and trimming leaves nothing, as with
        // "<p> </p>".
        if (description.length() > 0) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {

        BaseHolder holder = null;
        // A null convertView means no row is available to recycle. A new row is inflated, its
        // views are found once, and the holder is stored as the tag. Recycled rows reuse that
        // holder.
        if (convertView == null) {
            //        1. Inflate view, create holder & find views
            holder = getHolder();
            // The row is inflated without a parent, so layout params from the root of the row XML
            // are not applied.
            convertView = mInflater.inflate(layoutId, null);

            bindVoting(holder, convertView);
            bindOther(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        final lists_elements element = list.get(position);
        // Records on the reused holder which element the row now shows.
        holder.id = element.getId();

        if (position < list.size()) {
//        2. Setup data
            setupViews(holder, element, position);
//        3. Handle listeners & additional setup for each list type
            if (element.getLists().isVotingEnabled()) {
                holder.rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteInterface.onVoteClicked(element);
                    }
                });

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voteInterface.onVoteClicked(element);
                    }
                });
            }


        }

        return convertView;
    }

    protected void setupVotingView(BaseHolder holder, lists_elements element) {
        // The mode comes from the element's own list, not from the voting field.
        switch (element.getLists().getVoting()) {
            // Mode 0 hides both the score and the rate label.
            case 0:
                holder.scoreLayout.setVisibility(View.GONE);
                holder.rate.setVisibility(View.GONE);
                break;

            case 1:
                // Mode 1 labels the rate view with the generic rate text and hides the score.
                holder.rate.setText(activity.getString(R.string.element_rate));
                holder.scoreLayout.setVisibility(View.GONE);
                break;
            case 2:
                // Mode 2 checks the stored votes of the current user. The label reads "voted this"
                // if the user voted for this element, is hidden if the user voted for another one,
                // and otherwise invites a vote. Other modes change no visibility here.
                holder.scoreLayout.setVisibility(View.GONE);
                long id_user = UserPreferences.getInstance().getId();

                if (UserDatabaseObjects.hasUserVotedForThis(id_user, element)) {
                    holder.rate.setText(activity.getString(R.string.project_voted_this));
                    holder.rate.setVisibility(View.VISIBLE);
                } else if (UserDatabaseObjects.hasUserVoted(id_user, element)) {
                    holder.rate.setVisibility(View.GONE);
                } else {
                    holder.rate.setText(activity.getString(R.string.project_voted_none));
                    holder.rate.setVisibility(View.VISIBLE);
                }
                break;
        }

        // People lists never show the rate label, whatever their mode.
        if (type.equalsIgnoreCase("people"))
            holder.rate.setVisibility(View.GONE);
    }

    private int getVoteString(lists_elements element) {
        long id_user = UserPreferences.getInstance().getId();
        int string;
        if (UserDatabaseObjects.hasUserVotedForThis(id_user, element)) {
            string = R.string.project_voted_this;
        } else if (UserDatabaseObjects.hasUserVoted(id_user, element)) {
            string = R.string.project_voted_other;
        } else {
            string = R.string.project_voted_none;
        }

        return string;
    }

    private boolean hasUserVoted(lists_elements element) {
        long id_user = UserPreferences.getInstance().getId();
        return UserDatabaseObjects.hasUserVoted(id_user, element);
    }

    private boolean intervalPassed() {
        return System.currentTimeMillis() + DELAY_INTERVAL > lastRefreshTime;
    }


    private void calculateScore(final ViewHolder holder, List<comments> list) {
        int size = list.size();
        float score = 0;

        if (size > 0) {
            for (comments single : list) {
                score += single.getScore() != null ? single.getScore() : 0;
            }
            score = score / size;
        }

        holder.ratingBar.setScore(score);
        holder.scoreCount.setText(" " + size);
        holder.averageScore.setText(decim.format(score).replace(",", "."));

        float scoreF = score / 5;

        if (size > 0) {
            holder.averageScore.setTextColor(Color.HSVToColor(new float[]{scoreF * 120, 1f, 0.75f}));
        }
    }

    private void loadWebComments(final ViewHolder holder, final lists_elements element) {
        MClient.get().getComments("list_element", element.getId(), new MCommentsCallback<MComments>() {

            protected void onSortedListReceived(List<comments> list) {
                lastRefreshTime = System.currentTimeMillis();
                if (element.getId() == holder.id) {
                    calculateScore(holder, list);
                }
            }
        });
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused on later calls.
        if (filter != null) {
            return filter;
        }

        filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                //no criteria -> show all
                if (constraint.length() == 0) {
                    // An empty constraint returns the full searchList itself, which restores every
                    // element.
                    results.values = searchList;
                    results.count = searchList.size();
                    //search
                } else {
                    List<lists_elements> filteredObjects = new ArrayList<lists_elements>();

                    // The term is lowercased once, and each element is matched on name or
                    // description as a substring. Example: "park" matches a row named "Old Park".
                    String term = constraint.toString().toLowerCase();

                    for (Object singleObject : searchList) {

                        if (singleObject instanceof lists_elements) {
                            lists_elements element = (lists_elements) singleObject;

                            if (element.getName().toLowerCase().contains(term)
                                    || element.getNotNullDescription().toLowerCase().contains(term)) {
                                filteredObjects.add(element);
                            }
                        }

                    }

                    results.values = filteredObjects;
                    results.count = filteredObjects.size();
                }

                return results;
            }

            /**
             * Notify about filtered list to ui
             */
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {

                // add data to private objs list
                List<lists_elements> data = (List<lists_elements>) results.values;
                // filterData copies the results into list and recomputes headers from the filtered
                // rows. For example, a category whose first row was filtered out gets its header
                // on its first remaining row.
                filterData(data);

                // notifiy data changed
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    protected Filter filter;

    ////region Standard ListView adapter overrides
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
        // The position serves as the id, so ids do not follow an element when filtering moves it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type is enough because layoutId is fixed for each adapter, so every recycled
        // row has the same layout.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    ////endregion

    public static class BaseHolder {
        /**
         * Holds the voting views shared by all row layouts, plus the id of the element the row
         * shows.
         */
        public View root;

        public TextView rate, averageScore, scoreCount;
        public LinearLayout scoreLayout;
        public CustomRatingBar ratingBar;

        public long id;
    }

    public static class ViewHolder extends BaseHolder {
        /**
         * Its optional fields stay null when the row layout lacks the matching view.
         */
        public ImageView image;
        public TextView name, description;
        public TextView date, content, categoryName, community;
    }


}
