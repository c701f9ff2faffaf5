/*
 * Shows contact list elements: an underlined name, an optional image, a category header and
 * community label, and a content field that holds several contacts separated by ';'. setupViews
 * turns each contact into a bold link, mailto when the part contains '@' and tel otherwise, and
 * joins them with a localized delimiter. It overrides getHolder, bindOther and setupViews
 * together, because all three use this class's own ViewHolder.
 */
package pl.wm.coreguide.modules.lists.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.modules.lists.ProjectVoteInterface;
import pl.wm.database.lists;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;

public class ListElementsContactsAdapter extends ListElementsBaseAdapter {

    /**
     * A localized word placed between contact links.
     */
    private final String orDelimeter;

    public ListElementsContactsAdapter(Activity activity, lists list, ProjectVoteInterface voteInterface) {
        super(activity, list, voteInterface);
        orDelimeter = activity.getString(R.string.list_contact_delimeter);
    }

    @Override
    protected int getLayoutId(lists list) {
        // Contact lists pick a row variant by whether they show category headers, not by list
        // type.
        return list.showCategoryHeader() ? R.layout.row_list_contact_header : R.layout.row_list_contact;
    }

    /**
     * Returns this class's ViewHolder, which is a different class from the base one, so the casts
     * in bindOther and setupViews succeed.
     */
    @Override
    protected BaseHolder getHolder() {
        return new ViewHolder();
    }

    @Override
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
     * setup content(s), image, category
     *
     * @param baseHolder
     * @param element
     * @param position
     */
    @Override
    protected void setupViews(BaseHolder baseHolder, lists_elements element, int position) {
        ViewHolder holder = (ViewHolder) baseHolder;

        if (element.hasImage()) {
            ImageLoader.getInstance().displayImage(element.getImageUrl(), holder.image, SOImageConfiguration.displayImageOptions(placeholderId));
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        holder.name.setText(element.getName());
        // The underline flag is OR-ed into the existing paint flags, so other flags are kept.
        holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //multiple links support
        String[] arr = Html.fromHtml(element.getNotNullContent()).toString().split(";");

        // The content is split on ';' after HTML is stripped. The view is hidden when all parts
        // together are blank. Example: "; ;" gives "" and " ", which join to blank, so the view is
        // hidden.
        if (TextUtils.join("", arr).trim().length() > 0) {
            for (int i = 0; i < arr.length; i++) {
                // Each part is replaced by its link markup.
                arr[i] = getContactHtml(arr[i]);
            }

            // Example: "a@b; 12 34" becomes a mailto link and a tel link with the delimiter word
            // between them.
            String text = TextUtils.join(" " + orDelimeter + " ", arr);

            // LinkMovementMethod makes the mailto and tel links tappable.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            holder.content.setText(Html.fromHtml(text));
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }

        boolean showCategory = indexes.contains(position);
        if (showCategory) {
            lists_categories category = CustomMObjects.getCategory(element.getCategoryId());
            if (holder.categoryName != null) {
                holder.categoryName.setText(category != null ? category.getName() : activity.getString(R.string.lists_categories_other));
            }
        }
        if (holder.categoryName != null) {
            holder.categoryName.setVisibility(showCategory ? View.VISIBLE : View.GONE);
        }

        // Only contact-type lists show the community label.
        boolean showCommunity = element.getGeoCommunity() != null && type.equalsIgnoreCase("contact");
        if (holder.community != null) {
            if (showCommunity) {
                holder.community.setText(element.getGeoCommunity().getName());
            }
            holder.community.setVisibility(showCommunity ? View.VISIBLE : View.GONE);
        }

        setupVotingView(holder, element);

        String description = Html.fromHtml(element.getNotNullDescription()).toString().trim();

        if (description.length() > 0) {
            holder.description.setText(description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
    }

    private String getContactHtml(String contact) {
        // The href uses the trimmed contact, while the link text keeps its original spacing. Any
        // part containing '@' is treated as an e-mail address.
        return "<b><a href=\"" + (contact.contains("@") ? "mailto:" : "tel:") + contact.trim() + "\" >" +
                contact + "</a></b>";
    }


    /**
     * Has the same fields as the base ViewHolder but is a separate class.
     */
    public static class ViewHolder extends ListElementsBaseAdapter.BaseHolder {
        public ImageView image;
        public TextView name, description;
        public TextView date, content, categoryName, community;
    }
}
