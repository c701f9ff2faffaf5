/*
 * Supplies a ViewPager with one ImagePageFragment per image URL. Each fragment gets its URL
 * through its arguments bundle. It loads the image into a plain ImageView with ImageLoader when
 * its view is created.
 */
package pl.wm.coreguide.modules.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOImageConfiguration;

/**
 * Pages the gallery: one full-size image per URL.
 */
public class SOGalleryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference; getCount reads its size on each call.
     */
    private final List<String> imageUrls;

    public SOGalleryPagerAdapter(FragmentManager fm, List<String> imageUrls) {
        super(fm);
        this.imageUrls = imageUrls;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentStatePagerAdapter asks only when it holds no
        // fragment for the page.
        return ImagePageFragment.newInstance(imageUrls.get(position));
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * One image, fitted into the page.
     */
    public static class ImagePageFragment extends Fragment {
        private static final String URL = "SOGalleryPagerAdapter.URL";

        public static ImagePageFragment newInstance(String url) {
            ImagePageFragment fragment = new ImagePageFragment();
            // Capacity 1 because only the URL is stored.
            Bundle args = new Bundle(1);
            // Arguments are restored when the system re-creates the fragment, so the URL survives;
            // a field set in newInstance would not.
            args.putString(URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(inflater.getContext());
            // FIT_CENTER keeps the aspect ratio and shows the whole image inside the page.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(getArguments().getString(URL), image,
                    SOImageConfiguration.displayImageOptions(R.color.transparent));
            return image;
        }
    }
}
