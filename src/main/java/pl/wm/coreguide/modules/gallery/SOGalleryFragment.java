/*
 * Embeddable single-image gallery for drawer screens. newInstance stores a title, subtitle and URL
 * as arguments, onCreate copies them to fields, and onCreateView binds the pager and builds a
 * one-page adapter with the child fragment manager. A null URL makes the host activity go back
 * instead of showing anything.
 */
package pl.wm.coreguide.modules.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.mobilneapi.ui.views.CustomViewPager;

public class SOGalleryFragment extends SODrawerBaseFragment {

    public static final String TAG = "SOGalleryFragment";
    private static final String TITLE = "SOGalleryFragment.TITLE";

    private static final String SUBTITLE = "SOGalleryFragment.SUBTITLE";
    private static final String IMAGE_URL = "SOGalleryFragment.IMAGE_URL";
    private CustomViewPager viewPagger;
    private CircleIndicator circleIndicator;
    private String title;
    private String subtitle;
    private String imageUrl;

    /**
     * All three values travel in the arguments bundle, so they are read back again in onCreate if
     * the fragment is recreated.
     */
    public static SOGalleryFragment newInstance(String title, String subtitle, String imageUrl) {
        SOGalleryFragment result = new SOGalleryFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putString(IMAGE_URL, imageUrl);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public String getTitle() {
        return title;
    }


    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields stay null without arguments, which sends setupGallery down the back-press
        // path.
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            imageUrl = getArguments().getString(IMAGE_URL, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_so_gallery, container, false);
        bind(view);
        setupGallery();
        return view;
    }

    private void bind(View view) {
        viewPagger = (CustomViewPager) view.findViewById(R.id.pagerGallery);
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);
    }

    /**
     * onCreateView calls this after bind, because it needs both views set; a null URL calls
     * onBackPressed on the host activity instead of building a pager.
     */
    private void setupGallery() {
        if (imageUrl == null) {
            getActivity().onBackPressed();
        } else {
            List<String> images = new ArrayList<>();
            images.add(imageUrl);
            // A child fragment manager is used because the pages are hosted inside this fragment,
            // not the activity.
            SOGalleryPagerAdapter pagerAdapter = new SOGalleryPagerAdapter(getChildFragmentManager(), images);
            viewPagger.setAdapter(pagerAdapter);
            circleIndicator.setViewPager(viewPagger);
        }
    }
}
