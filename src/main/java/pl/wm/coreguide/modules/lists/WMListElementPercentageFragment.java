/*
 * Shows a list element whose content holds a completion percentage. The name, description and a
 * formatted percentage line are filled in as usual, and the category is always hidden. After the
 * image loads, cells of a 20×20 grid are painted over it in proportion to the percent still
 * missing. The gallery opens only at exactly 100 percent.
 */
package pl.wm.coreguide.modules.lists;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;

public class WMListElementPercentageFragment extends WMListElementBaseFragment implements ImageLoadingListener {

    private TextView category;
    private TextView name;
    private TextView date;
    private TextView description;
    private TextView content;
    private ImageView image;

    public static WMListElementPercentageFragment newInstance(long id) {
        WMListElementPercentageFragment result = new WMListElementPercentageFragment();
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

    private boolean showDate() {
        return element.getLists().isNewsType();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        if (element != null) {
            category.setVisibility(View.GONE);
            // Passes this fragment as the loading listener, so onLoadingComplete gets the decoded
            // bitmap and applies the overlay.
            if (element.hasImage()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, this);
            } else {
                image.setVisibility(View.GONE);
            }
            name.setText(element.getName());

            // setup description
            String desc = element.getSpannedDescription().toString().trim();
            if (desc.length() > 0) {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }

            // setup content
            String cont = element.getSpannedContent().toString().trim();
            if (cont.length() > 0) {
                // Fills the percentage string resource with the trimmed content text and appends a
                // percent sign.
                content.setText(String.format(getString(R.string.list_elements_percentage_description), cont) + "%");
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the raw content as a whole number and clamps it to 0..100. For example "150" gives
     * 100 and "-5" gives 0. Text that isn't a number leaves 0, which covers the whole image and
     * blocks the gallery.
     */
    private int getPercent() {
        int i = 0;
        try {
            i = Math.max(0, Math.min(Integer.parseInt(element.getContent()), 100));
        } catch (NumberFormatException e) {
        }
        return i;
    }

    public void galleryClicked() {
        // The gallery opens only for a fully revealed image, when getPercent is exactly 100.
        if (element != null && element.getImage().length() != 0 && getActivity() != null && getPercent() == 100) {
            if (element.getLists().isCommunityType()) {
                SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
            } else {
                SOGalleryActivity.start(getActivity(), image, element.getName(), element.getImageUrl());
            }
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // no-op
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // no-op
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // covers the image with a 20x20 grid of dark cells, one per missing quarter percent
        int hiddenPercentage = (int) ((100 - getPercent()) * 4f);
        // The fixed seed picks the same cells for the same percent each time, so an image gains
        // cells in a stable pattern rather than reshuffling on every load.
        Random r = new Random(47l);
        List<Integer> hiddenIndexes = new ArrayList<>();
        for (int i = 0; i < hiddenPercentage; i++) {
            int hiddenIndex;
            do {
                // Draws again until it gets an index not yet chosen, so exactly hiddenPercentage
                // distinct cells are picked.
                hiddenIndex = r.nextInt(20 * 20);
            } while (hiddenIndexes.contains(hiddenIndex));
            hiddenIndexes.add(hiddenIndex);
        }

        Bitmap hiddenBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for(int pixel : hiddenIndexes){
            // Index n maps to column n % 20 and row n / 20; for example, 47 becomes column 7, row
            // 2. Cells not chosen stay fully transparent.
            hiddenBitmap.setPixel(pixel % 20, pixel / 20, 0xFF282832);
        }

        // Scaling without filtering keeps the cell edges hard when the 20×20 mask is stretched to
        // the image size. The image and mask are then drawn onto a new RGB_565 bitmap, which
        // replaces what the view shows.
        hiddenBitmap = Bitmap.createScaledBitmap(hiddenBitmap, loadedImage.getWidth(), loadedImage.getHeight(), false);
        Bitmap result = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        c.drawBitmap(loadedImage, 0, 0, null);
        c.drawBitmap(hiddenBitmap, 0, 0, null);
        image.setImageBitmap(result);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // no-op
    }
}
