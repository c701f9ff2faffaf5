/*
 * Shows the detail screen for one element of a content list: the image, category, name, an
 * optional date, a description and content, each hidden when it has nothing to show. The element
 * it shows comes from the base fragment. bind runs first to find the views and make the image open
 * the gallery. setupViews runs after the base setup and fills each view from that element.
 */
package pl.wm.coreguide.modules.lists;

import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.lists_categories;

public class WMListElementFragment extends WMListElementBaseFragment {

    private TextView category;
    private TextView name;
    private TextView date;
    private TextView description;
    private TextView content;
    private ImageView image;

    /**
     * Puts the id in the arguments under a literal key string; the People and Percentage fragments
     * use the same key string in their factories.
     */
    public static WMListElementFragment newInstance(long id) {
        WMListElementFragment result = new WMListElementFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("WMListElementBaseFragment.KEY_ELEMENT", id);
        result.setArguments(bundle);
        return result;
    }

    @Override
    protected void bind(View view) {
        super.bind(view);
        category = (TextView) view.findViewById(R.id.category);
        name = (TextView) view.findViewById(R.id.name);
        date = (TextView) view.findViewById(R.id.date);
        image = (ImageView) view.findViewById(R.id.image);
        description = (TextView) view.findViewById(R.id.description);
        content = (TextView) view.findViewById(R.id.content);

        // A tap goes through galleryClicked, which checks the element, its image and the host
        // activity again at tap time rather than at bind time.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wm_list_element;
    }

    /**
     * Only news-type lists show a date. This reads element without a null check, so callers must
     * first check element, as setupViews does.
     */
    private boolean showDate() {
        return element.getLists().isNewsType();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        if (element != null) {

            // People-type lists always load the image, with placeholder options even when the
            // image string is empty. Other types load it only when the image string is non-empty
            // and otherwise remove the view from the layout.
            if(element.getLists().isPeopleType()){
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));
            } else if(element.getImage() != null && element.getImage().length() > 0) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image);
            }else {
                image.setVisibility(View.GONE);
            }
            // The category view is hidden both when the element has no category id and when the id
            // finds no category.
            if(element.getList_category_id() != null) {
                final lists_categories listCategory = CustomMObjects.getCategory(element.getList_category_id());
                if (listCategory != null) {
                    category.setText(listCategory.getName());
                } else {
                    category.setVisibility(View.GONE);
                }
            } else {
                category.setVisibility(View.GONE);
            }
            name.setText(element.getName());
            if (showDate()) {
                // Formats the element's creation time with the SHOW_DAY style of the date helper.
                date.setText(SoDateHelper.getDate(element.getCreated(), SoDateHelper.SHOW_DAY));
            } else {
                date.setVisibility(View.GONE);
            }

            // setup links
            if (element.getLists().isElementType()) {
                // Only element-type lists make links inside the description and content respond to
                // taps; other types still show the spans but ignore taps on them.
                description.setMovementMethod(LinkMovementMethod.getInstance());
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // setup description
            Spanned desc = element.getSpannedDescription();
            // Emptiness is tested on the trimmed plain text, but the Spanned itself is set, so its
            // formatting and links stay. A description of only spaces or line breaks hides the
            // view.
            if (desc.toString().trim().length() > 0) {
                description.setText(desc);
                // Adds no extra spacing and sets a line-height multiplier of 1.2.
                description.setLineSpacing(0, 1.2f);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            // setup content
            Spanned cont = element.getSpannedContent();
            if (cont.toString().trim().length() > 0) {
                content.setText(cont);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }

    public void galleryClicked() {
        // The gallery opens only with a non-null, non-empty image string and an attached activity;
        // any other tap does nothing.
        if (element != null && element.getImage() != null && element.getImage().length() != 0 && getActivity() != null) {
            // Community-type elements open the gallery with just the name and URL; other types
            // also pass the tapped ImageView.
            if(element.getLists().isCommunityType()){
                SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
            } else{
                SOGalleryActivity.start(getActivity(), image, element.getName(), element.getImageUrl());
            }
        }
    }
}
