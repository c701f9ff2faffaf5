/*
 * Shows the details of one event, looked up by id through CustomMObjects, and lets the user open
 * its image in a gallery, start navigation to its place, or add it to a calendar. newInstance
 * stores the id in the arguments, and onCreate reads it and loads the event once. The element
 * field is therefore fixed before onCreateView binds the views and fills them. The lookup may
 * return no event, so setupViews and each click handler check element for null themselves.
 * Analytics are sent when the details are displayed, on each resume, and on navigation and
 * calendar taps.
 */
package pl.wm.coreguide.modules.events;

import static java.lang.Long.MIN_VALUE;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;

public class WMEventSingleFragment extends ContextFragment {

    /* args */
    public static final String TAG = "WMEventSingleFragment";
    public static final String ID = TAG + ".ID";

    /**
     * The key reuses ID, so the bundle holds the id under the same string that ID names.
     */
    private static final String KEY_ELEMENT = ID;

    /* views */

    public TextView hours;
    public TextView name;
    public ImageView image;
    public TextView description;
    public TextView place;
    public View placeLayout;
    public View calendarLayout;

    /* params */
    private long idItem = MIN_VALUE;
    /**
     * Null when no event matches idItem.
     */
    private events element;

    /* Fragment accessors */

    public WMEventSingleFragment() {
        super();
    }

    public static WMEventSingleFragment newInstance(long id) {
        WMEventSingleFragment result = new WMEventSingleFragment();

        // A capacity of one fits the single id stored here.
        Bundle bundle = new Bundle(1);
        bundle.putLong(KEY_ELEMENT, id);
        result.setArguments(bundle);

        return result;
    }

    /* Fragment methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, idItem keeps Long.MIN_VALUE as its "no id" marker and is still passed
        // to getEvent as is.
        if (getArguments() != null)
            idItem = getArguments().getLong(KEY_ELEMENT, MIN_VALUE);

        element = CustomMObjects.getEvent(idItem);

        // Needed so onCreateOptionsMenu below is called for this fragment at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item already in the shared options menu before the superclass runs, so
        // none of them carry over onto this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_event, container, false);

        // bind must run first because setupViews writes into the fields that bind assigns.
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        hours = (TextView) view.findViewById(R.id.hours);
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);
        description = (TextView) view.findViewById(R.id.description);
        place = (TextView) view.findViewById(R.id.place);
        placeLayout = view.findViewById(R.id.place_layout);
        calendarLayout = view.findViewById(R.id.calendar_layout);

        // Listeners are attached even when element is null, because each handler checks element
        // itself.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked();
            }
        });

        placeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationClicked();
            }
        });

        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarClicked();
            }
        });
    }

    private void setupViews() {
        // When no event was found, the inflated layout is left unfilled and no display analytics
        // are sent.
        if (element != null) {

            SOAnalyticsHelper.sendEvent(getActivity(), "Event details", "Show", element.getName());

            String eventPlace = element.getPlaceToShow();
            if (eventPlace != null) {
                place.setText(eventPlace);
            }
            // Hides the whole place row when there is no place, which also removes the navigation
            // tap target.
            placeLayout.setVisibility(eventPlace == null ? View.GONE : View.VISIBLE);

            name.setText(element.getName());
            hours.setText(element.getReadableTime());

            // The HTML is reduced to trimmed plain text, so markup with no visible text, such as
            // "<p> </p>", hides the view instead of showing a blank block.
            String desc = Html.fromHtml(element.getNotNullDescription()).toString().trim();
            if( desc.isEmpty() ) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(desc);
                description.setVisibility(View.VISIBLE);
            }

            if (element.hasImage()) {
                // The image's parent container is shown or hidden, not only the ImageView, so its
                // surrounding frame goes with it.
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, MImageConfiguration.displayImageOptions(R.color.shadow));
                ((View) image.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) image.getParent()).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        SOAnalyticsHelper.sendScreenName(getActivity(), "Event details");
    }

    public void galleryClicked() {
        // Also requires the fragment to be attached, because the gallery is started from the
        // activity.
        if (element != null && element.hasImage() && getActivity() != null) {
            SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
        }
    }

    public void locationClicked() {
        if (element == null) return;
        SOAnalyticsHelper.sendEvent(getActivity(), "event_navigation_use");

        // Coordinates take precedence over the place name. With neither present, nothing opens,
        // although the analytics event has already been sent.
        if (element.getPosition() != null) {
            SOHelper.openNavigation(getContext(), element.getPosition());
        } else if (element.getPlaceToShow() != null) {
            SOHelper.openNavigation(getContext(), element.getPlaceToShow());
        }
    }

    public void calendarClicked() {
        if (element == null) return;
        SOAnalyticsHelper.sendEvent(getActivity(), "event_calendar_use");
        if (element.getDate_from() != null) {
            long beginMs = element.getDate_from().getTime();
            // A missing end date gives a zero-length entry; for example, a begin time of 1000 ms
            // also makes the end 1000 ms. Without a start date nothing opens.
            long endMs = element.getDate_to() != null ? element.getDate_to().getTime() : beginMs;

            SOHelper.openCalendar(getContext(), beginMs, endMs, element.getName(), element.getPlaceToShow(),
                    element.getSpannedDescription());
        }
    }

}
