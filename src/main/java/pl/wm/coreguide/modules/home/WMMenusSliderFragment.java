/*
 * Shows one slider page: a single menu entry's image and name, where a tap passes the entry to a
 * MenuClickListener. newInstance stores the menu id in the arguments and the listener in a field.
 * onCreate loads the entry by that id, and onCreateView binds and fills the views. The listener is
 * not stored in the arguments, so only a page built by newInstance has one. A page created through
 * the empty constructor ignores taps.
 */
package pl.wm.coreguide.modules.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;

public class WMMenusSliderFragment extends ContextFragment {
    public static final String TAG = "WMMenusSliderFragment";
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String KEY_ELEMENT = TAG + ".KEY_ELEMENT";

    private menus element;

    private TextView name;
    private ImageView image;

    private long elementId;

    private MenuClickListener callback;

    public static WMMenusSliderFragment newInstance(long key, MenuClickListener callback) {
        final WMMenusSliderFragment fragment = new WMMenusSliderFragment();
        final Bundle bundle = new Bundle(3);
        bundle.putLong(WMMenusSliderFragment.KEY_ELEMENT, key);
        fragment.setArguments(bundle);
        // Set directly on the instance, so it lives only as long as this object.
        fragment.callback = callback;
        return fragment;
    }

    public WMMenusSliderFragment() {
        // Long.MIN_VALUE stays as the id when no argument is present.
        elementId = Long.MIN_VALUE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        }
        // The entry may be null if no menu matches the id. setupViews then leaves the views
        // untouched.
        element = CustomMObjects.getMenu(elementId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_menus_slider, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);

        view.findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap does nothing, and no analytics event is sent.
                if (callback != null) {
                    SOAnalyticsHelper.sendEvent(getActivity(), "slider_action_select");
                    callback.onMenuClicked(element);
                }
            }
        });
    }

    private void setupViews() {
        if (element != null) {
            // The image loads only when the entry has a non-empty image value. Otherwise the view
            // keeps its layout default.
            if (element.getImage() != null && element.getImage().length() > 0) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, SOImageConfiguration.memCache(R.color.transparent));
            }
            name.setText(element.getName());
        }
    }
}
