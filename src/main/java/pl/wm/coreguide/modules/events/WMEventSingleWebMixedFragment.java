/*
 * Shows one event's details, with the description rendered in a WebView handed to
 * AbstractWebFragment and a Facebook share button added. The id travels in the arguments under
 * KEY_ELEMENT. onCreate resolves the event before delegating to super.onCreate, so content()
 * already returns the description from that call onward. onCreateView binds the views and fills
 * them, and also builds the share content once at that point. The gallery, navigation, calendar
 * and share handlers each check element for themselves, except shareClicked, which only logs
 * analytics.
 */
package pl.wm.coreguide.modules.events;

import static java.lang.Long.MIN_VALUE;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.database.events;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;

public class WMEventSingleWebMixedFragment extends AbstractWebFragment {
    /* constants */

    public static final String TAG = "WMEventSingleWebTestFragment";

    /**
     * This key differs from the one WMEventSingleFragment uses, so the id must be stored through
     * this class's newInstance.
     */
    public static final String KEY_ELEMENT = TAG + ".KEY_ELEMENT";

    /* views */

    private WebView webView;
    private ShareButton shareButton;

    public TextView hours;
    public TextView name;
    public ImageView image;
    public TextView place;
    public View placeLayout;
    public View calendarLayout;

    /* params */
    private long elementId = MIN_VALUE;
    /**
     * Null when no event matches elementId.
     */
    private events element;

    /* Fragment accessors */

    public WMEventSingleWebMixedFragment() {
        super();
    }

    public static WMEventSingleWebMixedFragment newInstance(long id) {
        WMEventSingleWebMixedFragment result = new WMEventSingleWebMixedFragment();

        Bundle bundle = new Bundle(1);
        bundle.putLong(KEY_ELEMENT, id);
        result.setArguments(bundle);

        return result;
    }

    /* public methods */

    @Override
    public void onBackOnScreen() {

    }

    @Override
    public boolean isBackFragment() {
        return false;
    }

    /* Fragment methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, elementId keeps Long.MIN_VALUE, and getEvent is still called with it.
        if (getArguments() != null) {
            elementId = getArguments().getLong(KEY_ELEMENT, MIN_VALUE);
        }
        element = CustomMObjects.getEvent(elementId);
        // Called only after element is set, so content() and webView() callers in the superclass
        // see the resolved event.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_event_web_mixed, container, false);

        // bind must come first because setupViews writes into the fields that bind assigns.
        bind(view);
        setupViews();

        return view;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        shareButton = (ShareButton) view.findViewById(R.id.button_share);
        hours = (TextView) view.findViewById(R.id.hours);
        name = (TextView) view.findViewById(R.id.name);
        image = (ImageView) view.findViewById(R.id.image);
        place = (TextView) view.findViewById(R.id.place);
        placeLayout = view.findViewById(R.id.place_layout);
        calendarLayout = view.findViewById(R.id.calendar_layout);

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

        // This handler only records analytics; what gets shared is the content set on the button
        // in setupViews.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClicked();
            }
        });
    }

    private void setupViews() {
        if (element != null) {
            SOAnalyticsHelper.sendEvent(getActivity(), "Event details", "Show", element.getName());

            String eventPlace = element.getPlaceToShow();
            if (eventPlace != null) {
                place.setText(eventPlace);
            }
            placeLayout.setVisibility(eventPlace == null ? View.GONE : View.VISIBLE);

            name.setText(element.getName());
            hours.setText(element.getReadableTime());

            // The plain text serves only to test for emptiness. The WebView is hidden when the
            // description has no visible text, for example "<br/>" alone.
            String content = Html.fromHtml(content()).toString().trim();
            webView().setVisibility(content.isEmpty() ? View.GONE : View.VISIBLE);

            // Built once here, so the shared title and description are those of the event at view
            // creation.
            shareButton.setShareContent(getShareContent());

            if (element.hasImage()) {
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image, MImageConfiguration.displayImageOptions(R.color.shadow));
                ((View) image.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) image.getParent()).setVisibility(View.GONE);
            }
        }
    }

    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    /**
     * Returns null for a missing event, but setupViews calls this only when element is non-null.
     */
    private ShareContent getShareContent() {
        if (element == null) {
            return null;
        }

        // The link shared is the app's URL from SOHelper, not a per-event link; toString() drops
        // the description's formatting spans.
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(element.getName())
                .setContentDescription(element.getSpannedDescription().toString())
                .setContentUrl(Uri.parse(SOHelper.getAppUrl(getContext())));

        // The image URL is added only when the event has an image, so image-less events share
        // without a picture.
        if (element.hasImage()) {
            builder.setImageUrl(Uri.parse(element.getImageUrl()));
        }

        return builder.build();
    }

    /* implementation of AbstractWebFragment */

    @Override
    protected WebView webView() {
        return webView;
    }

    /**
     * Empty when no event matches elementId.
     */
    @Override
    protected String content() {
        return element != null ? element.getNotNullDescription() : "";
    }

    public void galleryClicked() {
        if (element != null && element.hasImage() && getActivity() != null) {
            SOGalleryActivity.start(getActivity(), element.getName(), element.getImageUrl());
        }
    }

    public void locationClicked() {
        // Unlike the plain detail fragment, this logs the analytics event even when element is
        // null.
        SOAnalyticsHelper.sendEvent(getActivity(), "event_navigation_use");

        // Coordinates take precedence over the place name; with neither present, nothing opens.
        if (element != null && element.getPosition() != null) {
            SOHelper.openNavigation(getContext(), element.getPosition());
        } else if (element != null && element.getPlaceToShow() != null) {
            SOHelper.openNavigation(getContext(), element.getPlaceToShow());
        }
    }

    public void calendarClicked() {
        // No analytics are sent here. A missing end date makes end equal begin, giving a
        // zero-length entry.
        if (element != null && element.getDate_from() != null) {
            long beginMs = element.getDate_from().getTime();
            long endMs = element.getDate_to() != null ? element.getDate_to().getTime() : beginMs;

            SOHelper.openCalendar(getContext(), beginMs, endMs, element.getName(), element.getPlaceToShow(),
                    element.getSpannedDescription());
        }
    }
}
