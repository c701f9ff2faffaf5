/*
 * Extends the base list row adapter so each row's content shows as a percentage. setupViews lets
 * the base class fill the row first, then overwrites the content text and shows it.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.view.View;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.database.lists;
import pl.wm.database.lists_elements;

/**
 * Rows of a percentage list: as the base rows, with the content (a number) shown as a percentage
 * clamped to 0..100, like WMListElementPercentageFragment.
 */
public class ListElementsPercentageAdapter extends ListElementsBaseAdapter {

    public ListElementsPercentageAdapter(Activity activity, lists list, ProjectVoteInterface voteInterface) {
        super(activity, list, voteInterface);
    }

    @Override
    protected void setupViews(BaseHolder baseHolder, lists_elements element, int position) {
        super.setupViews(baseHolder, element, position);
        // Assumes the base adapter's holders are ViewHolder; a row with no content view is left as
        // the base set it.
        ViewHolder holder = (ViewHolder) baseHolder;
        if (holder.content != null) {
            // The percent sign is appended after formatting; e.g. content "42" shows the filled
            // template followed by "%".
            holder.content.setText(String.format(activity.getString(R.string.list_elements_percentage_description),
                    Integer.toString(getPercent(element))) + "%");
            holder.content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-numeric content gives 0; e.g. "150" gives 100.
     */
    private int getPercent(lists_elements element) {
        int percent = 0;
        try {
            // Content " 42 " gives 42 after trimming, "-5" gives 0, and "42.5" does not parse and
            // gives 0.
            percent = Math.max(0, Math.min(Integer.parseInt(element.getNotNullContent().trim()), 100));
        } catch (NumberFormatException e) {
        }
        return percent;
    }
}
