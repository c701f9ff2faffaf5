/*
 * Shows the details of one object, fetched from MObjects by the id passed to newInstance: name,
 * area, distance, category header, main image, up to four gallery thumbnails, contact rows, an
 * HTML description in a web view and, when voting is enabled, a rating summary with the first
 * comments. onCreate reads the id from the arguments, and onCreateView then binds the views, hands
 * the interaction interface to the drag scroll view and fills everything from the object. onResume
 * asks the server for comments, and the result, or the locally stored list on error, replaces the
 * rows drawn from local data. Each click handler fetches the object again by id, sends an
 * analytics event and delegates to an SOHelper or activity starter. setInterface must run before
 * onCreateView for the scroll view to receive the interface.
 */
package pl.wm.coreguide.modules.map;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.modules.map.comments.SOAddCommentActivity;
import pl.wm.coreguide.modules.map.comments.SOCommentsActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.coreguide.view.dragtoplayout.AttachUtil;
import pl.wm.coreguide.view.dragtoplayout.DragScrollView;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.comments;
import pl.wm.database.objects;
import pl.wm.database.objects_content;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;
import pl.wm.mobilneapi.util.FileHelpers;

/**
 * Details screen for a single object. Through ObjectDetailsInterface the host passes in its
 * interaction interface and asks whether the scroll view sits at its attached position.
 */
public class WMObjectsWebDetailsFragment extends AbstractWebFragment implements
        ObjectDetailsInterface {

    /**
     * Serves as the log tag and as the prefix of the argument keys below.
     */
    public static final String TAG = "WMObjectsWebDetailsFragment";

    public static final String OBJECT = "object";

    /**
     * Argument key for the object id; it evaluates to "WMObjectsWebDetailsFragment.RESTAURANT".
     */
    public static final String RESTAURANT = TAG + ".RESTAURANT";

    public static final String POSITION = TAG + ".POSITION";

    /**
     * Host callbacks, set by setInterface and cleared in onDestroy. isScrollViewAttach and
     * reippleClicked call it directly, so it has to be set before those run.
     */
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;

    /**
     * Id of the object shown; stays -1 when no arguments were supplied. Every lookup through
     * MObjects.getObject uses this value.
     */
    private long idRestaurant = -1;

    /**
     * Read from the arguments in onCreate; stays -1 when absent.
     */
    private int positonInAdapter = -1;

    private DragScrollView dragScrollView;

    private View linearEmail;
    private View linearBrowser;
    private View linearPhone;
    private View linearAddress;
    private View linearAudio;
    private View linearStreetView;

    private TextView restaurantEmail;
    private TextView restaurantBrowser;
    private TextView restaurantPhone;
    private TextView restaurantAddress;
    private TextView restaurantAudio;

    private TextView nameRestaurant;
    private TextView cityRestaurant;
    private TextView distanceRestaurant;
    private TextView headerRestaurant;
    private ImageView imageRestaurant;
    private ImageView galleryImageRestaurant;
    /**
     * Thumbnail slot i shows gallery image i + 1, because gallery image 0 is the main image shown
     * in galleryImageRestaurant.
     */
    private ImageView[] squareGallery = new ImageView[4];
    private TextView galleryMoreTextView;
    private WebView webView;


    //COMMENTS
    private TextView averageScore;
    private CustomRatingBar ratingBar;
    private TextView scoreCount;
    private LinearLayout commentsView;

    /**
     * Id of the camera upload menu item, added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    public final static int MENU_ITEM_UPLOAD = 289;
    private LinearLayout commentsLayout;

    /**
     * Gives AbstractWebFragment the WebView found in bind; it is null until onCreateView has run.
     */
    @Override
    protected WebView webView() {
        return webView;
    }

    /**
     * Supplies the HTML description to the base class. setupViews also calls it to decide whether
     * the web view is shown at all.
     */
    @Override
    protected String content() {
        objects object = MObjects.getObject(idRestaurant);
        return object.getNotNullDescription(true);
    }

    private LinearLayout galleryLayout;
    private MaterialRippleLayout commentsSection;

    /**
     * Stores the id and the position under RESTAURANT and POSITION; onCreate reads them back, so a
     * fragment created this way survives re-creation with its arguments intact.
     */
    public static WMObjectsWebDetailsFragment newInstance(long restauranId,
                                                          int postionInAdapter) {
        WMObjectsWebDetailsFragment detailsFragment = new WMObjectsWebDetailsFragment();
        Bundle args = new Bundle(2);
        args.putLong(RESTAURANT, restauranId);
        args.putInt(POSITION, postionInAdapter);
        detailsFragment.setArguments(args);
        return detailsFragment;
    }

    public WMObjectsWebDetailsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are set before super.onCreate, so idRestaurant already holds the argument
        // value while the superclass runs. Missing keys fall back to -1.
        if (getArguments() != null) {
            idRestaurant = getArguments().getLong(RESTAURANT, -1);
            positonInAdapter = getArguments().getInt(POSITION, -1);

        }

        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the upload item appears.
        setHasOptionsMenu(true);
    }


    /**
     * Network callbacks can arrive after the fragment has been detached. The isAdded check keeps
     * setupComments from calling getActivity on a detached fragment. Removing the old rows first
     * stops a second refresh from stacking duplicate rows.
     */
    private void refreshComments(List<comments> list) {

        if (isAdded()) {
            Log.d("refresh", "" + (commentsView == null));
            if (commentsView != null) {
                commentsView.removeAllViews();
                setupComments(list);
            }
        }
    }

    /**
     * Computes the average score, shows it as text, colour, stars and count, then inflates a row
     * for each of at most the first three comments. A null score counts as 0. Example: scores 5, 4
     * and null give 9 / 3 = 3.0, shown as "3.0" with hue 72.
     */
    private void setupComments(List<comments> list) {

        LayoutInflater inflaterCheckin = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        Log.d("SetupComments", idRestaurant + " " + list.size());
        DecimalFormat decim = new DecimalFormat("0.0");

        float average = 0;
        // Guards the division, so an empty list keeps average at 0 and shows "0.0" in red instead
        // of computing 0/0.
        if (list.size() > 0) {
            for (comments comment : list) {
                average += comment.getScore() != null ? comment.getScore() : 0;
            }

            average /= list.size();
        }

        // DecimalFormat follows the default locale, which may print a comma; the replace forces
        // "3,5" to "3.5".
        averageScore.setText(decim.format(average).replace(",","."));
        // Maps an average of 0 to hue 0 (red) and an average of 5 to hue 120 (green). Example: 4.0
        // gives 96, a yellow-green.
        float hue = (average / 5) * 120;
        averageScore.setTextColor(Color.HSVToColor(new float[]{hue, 1.0f, 0.75f}));

        this.ratingBar.setScore(average);
        this.scoreCount.setText(Integer.toString(list.size()));

        // Only the first three entries are considered; the full list opens through
        // showAllComments.
        for (int i = 0; i < Math.min(3, list.size()); i++) {


            comments comment = list.get(i);

            // A null entry is skipped but still uses up one of the three slots.
            if (comment == null) {
                continue;
            }

            RelativeLayout layout = (RelativeLayout) inflaterCheckin.inflate(
                    R.layout.row_comment, null);

            ImageView userPic = (ImageView) layout.findViewById(R.id.user_pic);
            TextView nameUser = (TextView) layout.findViewById(R.id.user_name);
            CustomRatingBar host = (CustomRatingBar) layout.findViewById(R.id.ratingBar);
            TextView date = (TextView) layout.findViewById(R.id.date);
            TextView comments = (TextView) layout.findViewById(R.id.comment);

            ImageLoader.getInstance().displayImage(
                    "", userPic,
                    MImageConfiguration.displayImageOptions(R.drawable.user));

            nameUser.setText(comment.getAuthor());
            host.setScore(comment.getScore() != null ? comment.getScore() : 0);
            date.setText(comment.getEdited());
            // A comment with only a score hides its text view, so no empty gap is left in the row.
            if (comment.getText() != null && comment.getText().length() > 0) {
                comments.setText(comment.getText());
            } else {
                comments.setVisibility(View.GONE);
            }

            commentsView.addView(layout);

            Log.d("debug add", comment.getItem_id() + " " +
                    comment.getScore() + " " +
                    comment.getLatest());


        }


    }

    /**
     * Runs on every return to the screen, so the comment list is fetched again each time voting is
     * enabled.
     */
    @Override
    public void onResume() {

        super.onResume();

        if(getResources().getBoolean(R.bool.voting_enabled)) {
            requestComments();
        }
    }

    /**
     * Both callback paths feed refreshComments. On success the server's sorted list is used. On
     * error the comments already stored locally for this object are shown instead, so the section
     * never stays empty because of a failed request.
     */
    private void requestComments() {
        MCommentsCallback comntsClbck = new MCommentsCallback<MComments>() {

            @Override
            public void onMError(String error) {
                refreshComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
            }

            @Override
            protected void onSortedListReceived(List<comments> sortedComments) {
                refreshComments(sortedComments);
            }
        };
        // The "object" type literal matches ModuleTypeName, which is used when adding a comment.
        MClient.get().getComments("object", idRestaurant,
                comntsClbck);
    }

    /**
     * Module type sent to SOAddCommentActivity together with the object id.
     */
    private final static String ModuleTypeName = "object";


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the camera icon item whose id is MENU_ITEM_UPLOAD.
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_UPLOAD, R.string.toolbar_upload_media, SOFont.Icon.sod_camera);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the photo upload screen for this object. The result of super is still returned, so
        // the item is not reported as consumed here.
        if (item.getItemId() == MENU_ITEM_UPLOAD) {
            Log.d(TAG, "" + idRestaurant);
            SOSendPhotoActivity.start(getActivity(), idRestaurant);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops the reference to the host once the fragment is destroyed.
        iTrailInteractionInterfaceMP = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View superView = inflater.inflate(
                R.layout.fragment_sorestaurant_web_details, container, false);

        // The order matters: bind fills the fields, initViews and setupViews read them, and
        // setupViews must follow bind because it writes into the bound views.
        bind(superView);
        initViews();
        // When the id is unknown the object is null, and setupViews leaves the layout exactly as
        // inflated.
        setupViews(MObjects.getObject(idRestaurant));
        return superView;
    }

    /**
     * Looks up every view once and wires the click listeners. Each listener only forwards to a
     * public handler, so the same actions can also be triggered from outside.
     */
    private void bind(View v) {
        dragScrollView = (DragScrollView) v.findViewById(R.id.scroll_view);

        //NAME AND IMAGE
        headerRestaurant = (TextView) v.findViewById(R.id.restaurantHeader);
        imageRestaurant = (ImageView) v.findViewById(R.id.restaurantImage);
        distanceRestaurant = (TextView) v.findViewById(R.id.restaurantDistance);
        cityRestaurant = (TextView) v.findViewById(R.id.restaurantCity);
        nameRestaurant = (TextView) v.findViewById(R.id.restaurantName);

        //LINEAR LAYOUTS
        linearEmail = v.findViewById(R.id.linearEmail);
        restaurantEmail = (TextView) v.findViewById(R.id.restaurantEmail);

        linearBrowser = v.findViewById(R.id.linearBrowser);
        restaurantBrowser = (TextView) v.findViewById(R.id.restaurantBrowser);

        linearPhone = v.findViewById(R.id.linearPhone);
        restaurantPhone = (TextView) v.findViewById(R.id.restaurantPhone);

        linearAudio = v.findViewById(R.id.linearAudio);
        restaurantAudio = (TextView) v.findViewById(R.id.restaurantAudio);

        linearAddress = v.findViewById(R.id.linearAddress);
        restaurantAddress = (TextView) v.findViewById(R.id.restaurantAddress);

        linearStreetView = v.findViewById(R.id.linearStreetView);

        //GALLERY
        galleryLayout = (LinearLayout) v.findViewById(R.id.layout_gallery);
        squareGallery[0] = (ImageView) v.findViewById(R.id.square_gallery_0);
        squareGallery[1] = (ImageView) v.findViewById(R.id.square_gallery_1);
        squareGallery[2] = (ImageView) v.findViewById(R.id.square_gallery_2);
        squareGallery[3] = (ImageView) v.findViewById(R.id.square_gallery_3);
        galleryMoreTextView = (TextView) v
                .findViewById(R.id.textview_gallery_more);

        commentsLayout = (LinearLayout) v.findViewById(R.id.commentsLayout);

        commentsSection = (MaterialRippleLayout) v.findViewById(R.id.commentsSection);

        //COMMENTS
        commentsView = (LinearLayout) v.findViewById(R.id.comments);
        averageScore = (TextView) v.findViewById(R.id.averageScore);
        ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);
        scoreCount = (TextView) v.findViewById(R.id.scoreCount);


        galleryImageRestaurant = (ImageView) v.findViewById(R.id.restaurantImageGallery);

        webView = (WebView) v.findViewById(R.id.webView);


        linearPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneClicked();
            }
        });
        linearAddress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addressClicked();
            }
        });
        linearStreetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                streetViewClicked();
            }
        });
        linearEmail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emailClicked();
            }
        });
        linearBrowser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                linkClicked();
            }
        });
        linearAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audiolinkClicked();
            }
        });
        // The main gallery tile opens the gallery at position 0, which is the main image.
        v.findViewById(R.id.linearGallery).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        galleryClicked(0);
                    }
                });

        commentsSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllComments();
            }
        });


        // Forwards the ripple tap to the host through reippleClicked.
        v.findViewById(R.id.ripple).setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {

                reippleClicked();
            }
        });


        // One listener serves all four thumbnails. indexOf finds the tapped view, and + 1 maps
        // slot i to gallery image i + 1. Example: tapping squareGallery[2] opens position 3.
        OnClickListener sgCL = new OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClicked(Arrays.asList(squareGallery).indexOf(v) + 1);
            }
        };
        for (int i = 0; i < squareGallery.length; i++) {
            squareGallery[i].setOnClickListener(sgCL);
        }
    }

    @Override
    public void setInterface(IInteractionInterfaceMP interactionInterfaceMP) {
        this.iTrailInteractionInterfaceMP = interactionInterfaceMP;
    }

    /**
     * With the panel expanded, the content is scrolled back to the top first. The host is then
     * told whether the scroll view is at its attached position, so it can switch its touch
     * handling between dragging the panel and scrolling.
     */
    @Override
    public void isScrollViewAttach() {

        if (isAdded()) {

            if (iTrailInteractionInterfaceMP.panelState() == DragTopLayout.PanelState.EXPANDED) {
                dragScrollView.scrollTo(0, 0);
            }
            iTrailInteractionInterfaceMP.onTouchModeChange(AttachUtil
                    .isScrollViewAttach(dragScrollView));
        }
    }

    private void initViews() {
        // Passes whatever interface is set at this moment; a later setInterface call does not
        // reach the scroll view.
        dragScrollView.setInterface(iTrailInteractionInterfaceMP);
    }

    /**
     * Appends the name and content of each sorted content entry to the description, with no
     * separator between parts.
     */
    private String getDescription(objects object) {
        String result = object.getDescription();

        List<objects_content> contentList = object.getSortedContentList();

        for (objects_content content : contentList) {
            result += content.getName() + content.getContent();
        }
        return result;
    }

    private void setupViews(objects object) {
        // A null object leaves every view in its inflated state.
        if (object != null) {

            String distance = SOHelper.distanceReadable(object.getDistance());
            nameRestaurant.setText(SOHelper.emptyStringIfNull(object.getName()));
            cityRestaurant.setText(object.getAreaName());
            distanceRestaurant.setText(distance);

            //WebView

            String webViewContent = Html.fromHtml(content()).toString().trim();

            webView().setVisibility(webViewContent.isEmpty() ? View.GONE : View.VISIBLE);

            headerRestaurant.setText(object.getObjects_category() == null ? ""
                    : object.getObjects_category().getName());
            String imageUrl = object.getImageUrl();
            // When there is no image URL, the whole parent container of the gallery image is
            // hidden instead of only the image view.
            if (imageUrl.length() > 0) {
                galleryImageRestaurant.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl, galleryImageRestaurant);
            } else {
                ((View) galleryImageRestaurant.getParent())
                        .setVisibility(View.GONE);
            }
            // The header image is always requested; the placeholder colour fills it while loading
            // and when there is no image.
            ImageLoader.getInstance().displayImage(object.getImageUrl(),
                    imageRestaurant,
                    SOImageConfiguration.displayImageOptions
                            (R.color.placeholder));
            List<String> galleryPhotos = object.getGalleryImagesUrls();
            // One photo is already the main image, so thumbnails only appear with at least two.
            // Example: three photos put images 1 and 2 into slots 0 and 1, and slots 2 and 3 stay
            // empty.
            if (galleryPhotos.size() > 1) {
                for (int i = 0; i < squareGallery.length; i++) {
                    if (i + 1 < galleryPhotos.size()) {
                        ImageLoader.getInstance().displayImage(
                                galleryPhotos.get(i + 1),
                                squareGallery[i],
                                SOImageConfiguration
                                        .displayImageOptions
                                                (R.color.placeholder));
                    }
                }
                // Counts the photos beyond the four slots and shows the label only above 1.
                // Example: seven photos give 7 - 4 = 3, shown as "3+"; five photos give 1, and no
                // label is shown.
                int moreCount = galleryPhotos.size() - squareGallery.length;
                if (moreCount > 1) {
                    galleryMoreTextView.setText(moreCount + "+");
                    galleryMoreTextView.setVisibility(View.VISIBLE);
                }
            } else {
                galleryLayout.setVisibility(View.GONE);
            }

            // Each value becomes a trimmed string, and null becomes "", so the checks below only
            // test length. Whitespace-only values count as empty.
            String address = "";
            if (object.getLocationToShow() != null) {
                address = object.getLocationToShow().trim();
            }

            String email = "";
            if (object.getEmail() != null) {
                email = object.getEmail().trim();
            }

            String browser = "";
            if (object.getWww() != null) {
                browser = object.getWww().trim();
            }

            String phone = "";
            if (object.getContact() != null) {
                phone = object.getContact().trim();
            }

            String audio = "";
            // The audio value is read only when hasAudio reports one.
            if (object.hasAudio()) {
                audio = object.getAudio().trim();
            }

            // This block only ever makes rows visible; a field with an empty value keeps its row
            // as inflated. An address also enables the street view row, which uses the same
            // position.
            if (address.length() > 0) {
                linearAddress.setVisibility(View.VISIBLE);
                restaurantAddress.setText(address);
                linearStreetView.setVisibility(View.VISIBLE);
            }
            if (email.length() > 0) {
                linearEmail.setVisibility(View.VISIBLE);
                restaurantEmail.setText(email);
            }
            if (browser.length() > 0) {
                linearBrowser.setVisibility(View.VISIBLE);
                restaurantBrowser.setText(browser);
            }
            if (phone.length() > 0) {
                linearPhone.setVisibility(View.VISIBLE);
                restaurantPhone.setText(phone);
            }
            if (audio.length() > 0) {
                linearAudio.setVisibility(View.VISIBLE);
                restaurantAudio.setText(audio);
            }

            //COMMENTS

            if (getResources().getBoolean(R.bool.voting_enabled)) {

                // Shows the locally stored comments right away. The request in onResume then
                // replaces them with the server's list.
                setupComments(CustomMObjects.getAllCommentsList(idRestaurant, true));

                commentsLayout.setVisibility(View.VISIBLE);
            } else {
                commentsLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Builds a link share with the object's title, plain-text description and public URL, adding
     * the image only when the object has one. It returns null when the id is unknown.
     */
    private ShareContent getShareContent() {
        objects object = MObjects.getObject(idRestaurant);
        if (object == null) {
            return null;
        }

        ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                .setContentTitle(object.getName())
                .setContentDescription(
                        object.getSpannedDescription(false).toString())
                .setContentUrl(
                        Uri.parse(SOHelper.getObjectUrl(getContext(),
                                object.getId())));
        if (object.hasImage()) {
            contentBuilder.setImageUrl(Uri.parse(object.getImageUrl()));
        }
        return contentBuilder.build();
    }

    /**
     * Like the handlers below, it sends the analytics event before the lookup, so the event is
     * recorded even when the object no longer exists.
     */
    public void phoneClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "phone_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openDial(getActivity(), object.getParsedContact());
        }
    }

    public void addressClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "navigation_run");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openNavigation(getActivity(), object.getPosition());
        }
    }

    public void streetViewClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "streetview_run");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openStreetViewNavigation(getActivity(),
                    object.getPosition());
        }
    }

    public void emailClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "email_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openEmail(getActivity(), object.getEmail());
        }
    }

    public void linkClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "www_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openURL(getActivity(), object.getWww());
        }
    }

    public void audiolinkClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "object_audio_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openURL(getActivity(), object.getAudio());
        }
    }

    /**
     * Only records the analytics event.
     */
    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    /**
     * Sends an HTML body rendered through Html.fromHtml. The image is attached only when the
     * object has one and getUri manages to copy it.
     */
    public void mailShareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_email_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            String subject = getString(R.string.object_share_subject);
            String content = getMailContent(object);
            Uri uri = (object.hasImage() ? getUri(object) : null);
            SOHelper.openEmailShare(getActivity(), subject,
                    Html.fromHtml(content), uri,
                    getString(R.string.object_share));
        }
    }

    private Uri getUri(objects object) {
        File imageFile = ImageLoader.getInstance().getDiskCache()
                .get(object.getImageUrl());
        String initialPath = imageFile.getAbsolutePath();
        String destPath = imageFile.getParent() + File.separator
                + String.valueOf(object.getName()).replace(File.separatorChar, '_') + ".jpg";
        FileHelpers.copyFile(initialPath, destPath, false);
        File destFile = new File(destPath);
        return destFile.exists() ? Uri.parse("file://" + destPath) : null;
    }

    private String getMailContent(objects object) {
        // Newlines in the string resource become <br/>, so line breaks survive once the text is
        // treated as HTML.
        String content = getString(R.string.object_share_content).replace(
                "\n", "<br/>");
        // Despite the variable name, this holds the object's public page URL from getObjectUrl,
        // which becomes the link target.
        String imageUrl = SOHelper.getObjectUrl(getContext(), object.getId());
        content = "<html><body><p>" + content + " <a href=\"" + imageUrl
                + "\">" + getString(R.string.object_share_content_link)
                + "</a></p></body></html>";
        return content;
    }

    /**
     * Position 0 is the main image and 1 to 4 are the thumbnails; -1 is ignored.
     */
    public void galleryClicked(int position) {
        objects object = MObjects.getObject(idRestaurant);
        if (object != null && position != -1) {
            SOGalleryActivity.start(getActivity(), object.getName(),
                    object.getGalleryImagesUrls(), position);
        }
    }

    public void addComment() {
        final objects restaurant = MObjects.getObject(idRestaurant);
        // A logged-in user goes straight to the add-comment screen. Otherwise the login screen
        // opens first, and its callback opens the same screen after a successful login.
        if (UserPreferences.getInstance().hasUser()) {
            SOAddCommentActivity.start(getActivity(), idRestaurant,
                    ModuleTypeName, restaurant.getName());
        } else {

            SOLoginActivity.start(getActivity(), new SOLoginActivity.LoginCallback() {
                @Override
                public void onLogin(String phrase) {

                    SOAddCommentActivity.start(getActivity(), idRestaurant,
                            ModuleTypeName, restaurant.getName());
                }
            });
        }
    }

    private void editComment(objects object, comments userComment) {

    }

    /**
     * Checks the locally stored comments only; when there are none, a toast is shown instead of
     * opening an empty list.
     */
    public void showAllComments() {
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            if (CustomMObjects.getAllCommentsList(idRestaurant, true).size() > 0) {
                SOCommentsActivity.start(getActivity(), object);
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.comments_no_comments),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes the tap on to the host; iTrailInteractionInterfaceMP must already be set.
     */
    public void reippleClicked()
    {
        iTrailInteractionInterfaceMP.onClickView();
    }

    @Override
    public void onBackOnScreen() {

    }
}
