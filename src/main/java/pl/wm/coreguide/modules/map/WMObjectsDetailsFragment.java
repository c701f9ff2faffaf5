/*
 * Shows the details of one map object, found by the id passed in its arguments: name, area,
 * distance, description, category header, images, up to four gallery thumbnails, contact rows and,
 * when voting is enabled, a rating summary with the first comments. newInstance puts the id and
 * adapter position into the argument bundle, and onCreate reads them back. onCreateView then
 * inflates the layout, binds the views, wires their click listeners and has setupViews fill them
 * from MObjects. Comments are first drawn from the locally stored list, then fetched from the
 * server on each resume, with the local list used again if the request fails. Click handlers look
 * the object up again by id and pass its data to SOHelper actions or other activities, most of
 * them after sending an analytics event. A host supplies an IInteractionInterfaceMP through
 * setInterface, which links this fragment's scroll view to a DragTopLayout panel.
 */
package pl.wm.coreguide.modules.map;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;
import pl.wm.mobilneapi.util.FileHelpers;

public class WMObjectsDetailsFragment extends Fragment implements ObjectDetailsInterface {

    public static final String TAG = "WMObjectsDetailsFragment";
    /**
     * Argument keys for the object id and the adapter position; newInstance writes them and
     * onCreate reads them back.
     */
    public static final String RESTAURANT = "WMObjectsDetailsFragment.RESTAURANT";
    public static final String POSITION = "WMObjectsDetailsFragment.POSITION";
    /**
     * Id of the displayed object, -1 until onCreate reads the arguments; every MObjects and
     * CustomMObjects lookup in this class uses it.
     */
    protected long idRestaurant = -1;
    /**
     * Menu item id for the upload action; onOptionsItemSelected matches it to open the photo
     * upload screen.
     */
    public static final int MENU_ITEM_UPLOAD = 289;
    /**
     * Host callbacks for panel state, touch mode and taps; set by setInterface, handed to the
     * scroll view in initViews and cleared in onDestroy.
     */
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private DragScrollView dragScrollView;
    private TextView headerRestaurant;
    private ImageView imageRestaurant;
    private TextView distanceRestaurant;
    private TextView cityRestaurant;
    private TextView nameRestaurant;
    private View linearEmail;
    private View linearPhone;
    private View linearAddress;
    private View linearStreetView;
    private View linearBrowser;
    private View linearAudio;
    private TextView restaurantEmail;
    private TextView restaurantPhone;
    private TextView restaurantAddress;
    private TextView restaurantBrowser;
    private TextView restaurantAudio;
    /**
     * Four thumbnail slots. Slot i shows gallery URL i + 1, so the first gallery URL never gets a
     * thumbnail; the thumbnail click listener adds the same offset.
     */
    private ImageView[] squareGallery = new ImageView[4];
    private LinearLayout galleryLayout;
    private TextView galleryMoreTextView;
    private LinearLayout commentsLayout;
    private MaterialRippleLayout commentsSection;
    private LinearLayout commentsView;
    private TextView averageScore;
    private CustomRatingBar ratingBar;
    private TextView scoreCount;

    private ImageView galleryImageRestaurant;
    private TextView descriptionRestaurant;

    /**
     * Position of this page in the hosting adapter, -1 when the argument is missing.
     */
    private int positonInAdapter = -1;

    /**
     * Keeps the id and position in the arguments rather than in fields alone, because the
     * framework restores arguments when it re-creates the fragment.
     */
    public static WMObjectsDetailsFragment newInstance(final long restauranId, final int postionInAdapter) {
        final WMObjectsDetailsFragment fragment = new WMObjectsDetailsFragment();
        final Bundle arguments = new Bundle(2);
        arguments.putLong(RESTAURANT, restauranId);
        arguments.putInt(POSITION, postionInAdapter);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called and the upload item never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // Defaults of -1 apply when a key is missing from the bundle.
            idRestaurant = getArguments().getLong(RESTAURANT, -1);
            positonInAdapter = getArguments().getInt(POSITION, -1);
        }

    }

    /**
     * Redraws the comment rows after a server reply. The isAdded check drops replies that arrive
     * after the fragment is detached, because setupComments needs getActivity. The null check
     * drops replies that arrive before onCreateView has bound the views.
     */
    private void refreshComments(List<comments> list) {
        if (WMObjectsDetailsFragment.this.isAdded()) {
            Log.d("refresh", (commentsView == null) + "");
            if (commentsView != null) {
                commentsView.removeAllViews();
                setupComments(list);
            }
        }
    }

    /**
     * Takes the mean score of the whole list, shows it with one decimal and a color, sets the
     * summary bar and count, then inflates a row for each of the first three entries. It appends
     * rows without clearing, so later calls go through refreshComments, which removes the old rows
     * first.
     */
    private void setupComments(List<comments> list) {

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("SetupComments", idRestaurant + " " + list.size());
        DecimalFormat decim = new DecimalFormat("0.0");
        float scoreAverage = 0f;
        // The size check avoids dividing by zero; an empty list shows 0.0 and a count of 0.
        // Example: scores 4, 5 and null give (4 + 5 + 0) / 3 = 3.0, because a null score counts as
        // 0 but still adds to the divisor.
        if (list.size() > 0) {
            for (comments c : list) {
                scoreAverage += c.getScore() != null ? c.getScore() : 0;

            }
            scoreAverage /= list.size();
        }
        // DecimalFormat follows the default locale, so a comma separator is turned into a dot; 3,7
        // is shown as 3.7.
        averageScore.setText(decim.format(scoreAverage).replace(",", "."));

        // Maps the average to a hue from 0 (red) at score 0 to 120 (green) at score 5, with full
        // saturation and value 0.75. An average of 2.5 gives x = 0.5 and hue 60, yellow.
        float x = scoreAverage / 5f;
        averageScore.setTextColor(Color.HSVToColor(new float[]{120 * x, 1, .75f}));
        ratingBar.setScore(scoreAverage);
        scoreCount.setText(Integer.toString(list.size()));
        // At most three rows are shown, and showAllComments opens the full list. A null entry is
        // skipped but still uses up one of the three places.
        for (int x2 = 0; x2 < Math.min(3, list.size()); x2++) {
            comments c = list.get(x2);
            if (c != null) {
                // Inflated with no parent, so the row root's layout attributes are dropped and
                // addView later gives it default LinearLayout params.
                RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.row_comment, null);
                ImageView userPic = (ImageView) layout.findViewById(R.id.user_pic);
                TextView userName = ((TextView) layout.findViewById(R.id.user_name));
                // This local hides the summary ratingBar field; it refers to the bar inside the
                // row.
                CustomRatingBar ratingBar = ((CustomRatingBar) layout.findViewById(R.id.ratingBar));
                TextView date = ((TextView) layout.findViewById(R.id.date));
                TextView comment = ((TextView) layout.findViewById(R.id.comment));

                ImageLoader.getInstance().displayImage("", userPic, MImageConfiguration.displayImageOptions(R.drawable.user));
                userName.setText(c.getAuthor());
                ratingBar.setScore(c.getScore() != null ? c.getScore() : 0);

                date.setText(c.getEdited());
                // A comment with no text hides its text view so the row shows no empty line.
                if (c.getText() != null && c.getText().length() > 0) {
                    comment.setText(c.getText());
                } else {
                    comment.setVisibility(View.GONE);
                }
                commentsView.addView(layout);
                Log.d("debug add", c.getItem_id() + " " + c.getScore() + " " + c.getLatest());
            }
        }

    }

    /**
     * Comments are fetched again on every resume, not just once, and only when the voting_enabled
     * resource flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.voting_enabled)) {
            requestComments();
        }
    }

    /**
     * Requests comments of type "object" for this id. Both outcomes go through refreshComments:
     * the sorted server list on success, the locally stored list on error, so a failed request
     * still redraws from local data.
     */
    private void requestComments() {
        MClient.get().getComments("object", idRestaurant, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> sorted) {
                refreshComments(sorted);
            }

            @Override
            public void onMError(String message) {
                refreshComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the camera upload item with MENU_ITEM_UPLOAD as its id and the upload text as its
        // title.
        SOToolbarMenuHelper.addMenu(menu, getActivity(), MENU_ITEM_UPLOAD, R.string.toolbar_upload_media, SOFont.Icon.sod_camera);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the upload item is handled here; super still runs for every item, and its result is
        // what this method returns.
        if (item.getItemId() == MENU_ITEM_UPLOAD) {
            Log.d(TAG,idRestaurant+"");
            SOSendPhotoActivity.start(getActivity(), idRestaurant);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the host reference once the fragment is destroyed.
        iTrailInteractionInterfaceMP = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Binding has to come first, because initViews and setupViews both read the bound fields.
        final View rootView = inflater.inflate(R.layout.fragment_sorestaurant_details, container, false);
        bind(rootView);

        initViews();
        // If MObjects has no object for the id, setupViews changes nothing and the layout keeps
        // its default visibilities.
        setupViews(MObjects.getObject(idRestaurant));
        return rootView;
    }

    /**
     * Looks up every view by id into the fields and attaches click listeners. Each listener only
     * calls the matching public handler.
     */
    private void bind(final View root) {
        dragScrollView = (DragScrollView) root.findViewById(R.id.scroll_view);
        headerRestaurant = (TextView) root.findViewById(R.id.restaurantHeader);
        imageRestaurant = (ImageView) root.findViewById(R.id.restaurantImage);
        distanceRestaurant = (TextView) root.findViewById(R.id.restaurantDistance);
        cityRestaurant = (TextView) root.findViewById(R.id.restaurantCity);
        nameRestaurant = (TextView) root.findViewById(R.id.restaurantName);
        linearEmail = root.findViewById(R.id.linearEmail);
        restaurantEmail = (TextView) root.findViewById(R.id.restaurantEmail);
        linearBrowser = root.findViewById(R.id.linearBrowser);
        restaurantBrowser = (TextView) root.findViewById(R.id.restaurantBrowser);
        linearPhone = root.findViewById(R.id.linearPhone);
        restaurantPhone = (TextView) root.findViewById(R.id.restaurantPhone);
        linearAudio = root.findViewById(R.id.linearAudio);
        restaurantAudio = (TextView) root.findViewById(R.id.restaurantAudio);
        linearAddress = root.findViewById(R.id.linearAddress);
        restaurantAddress = (TextView) root.findViewById(R.id.restaurantAddress);
        linearStreetView = root.findViewById(R.id.linearStreetView);
        galleryLayout = (LinearLayout) root.findViewById(R.id.layout_gallery);
        squareGallery[0] = (ImageView) root.findViewById(R.id.square_gallery_0);
        squareGallery[1] = (ImageView) root.findViewById(R.id.square_gallery_1);
        squareGallery[2] = (ImageView) root.findViewById(R.id.square_gallery_2);
        squareGallery[3] = (ImageView) root.findViewById(R.id.square_gallery_3);
        galleryMoreTextView = (TextView) root.findViewById(R.id.textview_gallery_more);
        commentsLayout = (LinearLayout) root.findViewById(R.id.commentsLayout);
        commentsSection = (MaterialRippleLayout) root.findViewById(R.id.commentsSection);
        commentsView = (LinearLayout) root.findViewById(R.id.comments);
        averageScore = (TextView) root.findViewById(R.id.averageScore);
        ratingBar = (CustomRatingBar) root.findViewById(R.id.ratingBar);
        scoreCount = (TextView) root.findViewById(R.id.scoreCount);
        galleryImageRestaurant = (ImageView) root.findViewById(R.id.restaurantImageGallery);
        descriptionRestaurant = (TextView) root.findViewById(R.id.restaurantDescription);
        linearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                phoneClicked();
            }
        });
        linearAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                addressClicked();
            }
        });
        linearStreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                streetViewClicked();
            }
        });
        linearEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                emailClicked();
            }
        });
        linearBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                linkClicked();
            }
        });
        linearAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                audiolinkClicked();
            }
        });
        // A tap on the main gallery area opens the gallery at index 0, the URL that has no
        // thumbnail.
        root.findViewById(R.id.linearGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                galleryClicked(0);
            }
        });
        commentsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAllComments();
            }
        });
        // Taps on the ripple view are forwarded to the host through reippleClicked.
        root.findViewById(R.id.ripple).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                reippleClicked();
            }
        });

        // One shared listener finds which slot was tapped with indexOf on the squareGallery array
        // and adds 1, the same offset used when loading. Example: tapping slot 2 opens gallery
        // index 3.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                galleryClicked(Arrays.asList(squareGallery).indexOf(v) + 1);
            }
        };
        for (int i = 0; i < squareGallery.length; i++) {
            squareGallery[i].setOnClickListener(onClickListener);
        }
    }

    @Override
    public void setInterface(final IInteractionInterfaceMP interactionInterface) {
        iTrailInteractionInterfaceMP = interactionInterface;
    }

    /**
     * Called by the host to line up the drag panel with the scroll view. When the panel is
     * expanded the content is scrolled back to the top, then AttachUtil's result for the scroll
     * view is reported through onTouchModeChange. Calls made while the fragment is not added are
     * ignored.
     */
    @Override
    public void isScrollViewAttach() {
        if (isAdded()) {
            if (iTrailInteractionInterfaceMP.panelState() == DragTopLayout.PanelState.EXPANDED) {
                dragScrollView.scrollTo(0, 0);
            }
            iTrailInteractionInterfaceMP.onTouchModeChange(AttachUtil.isScrollViewAttach(dragScrollView));
        }
    }

    private void initViews() {
        // Passes on the interface held when onCreateView runs, so setInterface must be called
        // before that for the scroll view to get it.
        dragScrollView.setInterface(iTrailInteractionInterfaceMP);
    }

    /**
     * Fills every section from the object. The address, email, web, phone and audio rows are only
     * ever shown here, never hidden, and only when their trimmed value is non-empty. A null object
     * leaves all views untouched.
     */
    protected void setupViews(final objects restaurant) {
        if (restaurant != null) {
            final String distance = SOHelper.distanceReadable(restaurant.getDistance());
            nameRestaurant.setText(SOHelper.emptyStringIfNull(restaurant.getName()));
            cityRestaurant.setText(restaurant.getAreaName());
            distanceRestaurant.setText(distance);
            final Spanned description = restaurant.getSpannedDescription(true);
            // A description made only of whitespace hides the text view instead of showing blank
            // space.
            if (description.toString().trim().length() > 0) {
                descriptionRestaurant.setText(description);
            } else {
                descriptionRestaurant.setVisibility(View.GONE);
            }
            headerRestaurant.setText(restaurant.getObjects_category() == null ? "" : restaurant.getObjects_category().getName());

            // With an image URL the gallery image is shown; with an empty URL its whole parent
            // container is hidden, not only the image.
            final String image = restaurant.getImageUrl();
            if (image.length() > 0) {
                galleryImageRestaurant.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(image, galleryImageRestaurant);
            } else {
                ((View) galleryImageRestaurant.getParent()).setVisibility(View.GONE);
            }
            // The header image uses the same URL, with a placeholder color shown while it loads.
            ImageLoader.getInstance().displayImage(restaurant.getImageUrl(), imageRestaurant, SOImageConfiguration.displayImageOptions(R.color.placeholder));

            List<String> photosList = restaurant.getGalleryImagesUrls();
            // Thumbnails need at least two URLs, because the first is skipped. Example: 3 URLs
            // fill slots 0 and 1 with URLs 1 and 2, and slots 2 and 3 stay empty.
            if (photosList.size() > 1) {
                for (int i = 0; i < squareGallery.length; i++) {
                    if (i + 1 < photosList.size()) {
                        ImageLoader.getInstance().displayImage(photosList.get(i + 1), squareGallery[i], SOImageConfiguration.displayImageOptions(R.color.placeholder));
                    }
                }
                // The counter counts every URL beyond four, the skipped first URL included.
                // Example: 7 URLs give moreCount 3 and show "3+". With 5 URLs moreCount is 1 and
                // no counter appears.
                final int moreCount = photosList.size() - squareGallery.length;
                if (moreCount > 1) {
                    galleryMoreTextView.setText(moreCount + "+");
                    galleryMoreTextView.setVisibility(View.VISIBLE);
                }
            } else {
                galleryLayout.setVisibility(View.GONE);
            }

            final String address = restaurant.getLocationToShow() != null ? restaurant.getLocationToShow().trim() : "";
            final String email = restaurant.getEmail() != null ? restaurant.getEmail().trim() : "";
            final String browser = restaurant.getWww() != null ? restaurant.getWww().trim() : "";
            final String phone = restaurant.getContact() != null ? restaurant.getContact().trim() : "";
            // Audio is only read when hasAudio is true; the other fields are checked for null
            // directly.
            final String audio = restaurant.hasAudio() ? restaurant.getAudio().trim() : "";

            if (address.length() > 0) {
                linearAddress.setVisibility(View.VISIBLE);
                restaurantAddress.setText(address);
                // Street view is offered whenever an address is shown; its handler uses the
                // object's position, not the address text.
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

            if (getResources().getBoolean(R.bool.voting_enabled)) {
                // Comments start from local storage here; onResume then replaces them with the
                // server reply.
                setupComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
                commentsLayout.setVisibility(View.VISIBLE);
            } else {
                commentsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a link share with the title, the plain-text description and the object URL, plus the
     * image when the object has one. Returns null when no object exists for the id.
     */
    private ShareContent getShareContent() {
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant == null) {
            return null;
        }
        final ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(restaurant.getName())
                .setContentDescription(restaurant.getSpannedDescription(false).toString())
                .setContentUrl(Uri.parse(SOHelper.getObjectUrl(getContext(), restaurant.getId())));

        if (restaurant.hasImage()) {
            builder.setImageUrl(Uri.parse(restaurant.getImageUrl()));
        }

        return builder.build();
    }
    /**
     * Like the other contact handlers, this sends its analytics event first, even when the object
     * then turns out to be missing, and looks the object up again by id instead of keeping a
     * reference.
     */
    public void phoneClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "phone_use");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            // Dials the parsed contact value, not the trimmed text shown in the phone row.
            SOHelper.openDial(getActivity(), restaurant.getParsedContact());
        }
    }

    public void addressClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "navigation_run");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            // Navigation goes to the object's stored position, not to the address text shown in
            // the row.
            SOHelper.openNavigation(getActivity(), restaurant.getPosition());
        }
    }

    public void streetViewClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "streetview_run");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            SOHelper.openStreetViewNavigation(getActivity(), restaurant.getPosition());
        }
    }

    public void emailClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "email_use");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            SOHelper.openEmail(getActivity(), restaurant.getEmail());
        }
    }

    public void linkClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "www_use");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            SOHelper.openURL(getActivity(), restaurant.getWww());
        }
    }
    public void audiolinkClicked(){
        SOAnalyticsHelper.sendEvent(getActivity(), "object_audio_use");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            // Opens the raw audio value as a URL, without the trimming used for the displayed
            // text.
            SOHelper.openURL(getActivity(), restaurant.getAudio());
        }
    }

    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    /**
     * Builds an HTML body from the share text and the object link, attaches the cached main image
     * when the object has one, and opens the email share chooser with the share title.
     */
    public void mailShareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_email_use");
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null) {
            final String subject = getString(R.string.object_share_subject);
            final String content = getMailContent(restaurant);
            // uri stays null when the object has no image or when getUri cannot produce the copied
            // file.
            final Uri uri = restaurant.hasImage() ? getUri(restaurant) : null;
            SOHelper.openEmailShare(getActivity(), subject, Html.fromHtml(content), uri, getString(R.string.object_share));
        }
    }

    /**
     * Copies the image from the image loader's disk cache to a file in the same folder, named
     * after the object with a .jpg extension. Path separators in the name become '_', so the copy
     * stays in that folder. Returns null when the copied file does not exist afterwards.
     */
    private Uri getUri(final objects restaurant) {
        final File file = ImageLoader.getInstance().getDiskCache().get(restaurant.getImageUrl());
        final String input = file.getAbsolutePath();
        final String output = file.getParent() + File.separator
                + String.valueOf(restaurant.getName()).replace(File.separatorChar, '_') + ".jpg";
        FileHelpers.copyFile(input, output, false);
        if (!new File(output).exists()) {
            return null;
        }
        return Uri.parse("file://" + output);
    }

    private String getMailContent(final objects restaurant) {
        // Newlines in the share text become <br/>, because the body is later parsed as HTML by
        // Html.fromHtml.
        return "<html><body><p>" + getString(R.string.object_share_content).replace("\n", "<br/>") + " <a href=\"" + SOHelper.getObjectUrl(getContext(), restaurant.getId()) + "\">" + getString(R.string.object_share_content_link)
                + "</a></p></body></html>";
    }

    /**
     * Opens the full gallery at the given index into the object's gallery URL list; an index of -1
     * or a missing object does nothing.
     */
    public void galleryClicked(final int selected) {
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant != null && selected != -1) {
            SOGalleryActivity.start(getActivity(), restaurant.getName(), restaurant.getGalleryImagesUrls(), selected);
        }
    }

    /**
     * Logged-in users go straight to the add-comment screen. Others are sent to log in first, and
     * the login callback then opens the same screen using the object found before login.
     */
    public void addComment() {
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (UserPreferences.getInstance().hasUser()) {
            SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
        } else {
            SOLoginActivity.start(getActivity(), new SOLoginActivity.LoginCallback() {
                @Override
                public void onLogin(String s) {
                    SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
                }
            });
        }
    }

    private void editComment(final objects restaurant, final comments comments) {
    }

    /**
     * Decides from the locally stored comments, not the last server reply. The comments screen
     * opens only when that list is non-empty; otherwise a short toast says there are no comments.
     */
    public void showAllComments() {
        final objects subplace = MObjects.getObject(idRestaurant);
        if (subplace != null) {
            if (CustomMObjects.getAllCommentsList(idRestaurant, true).size() > 0) {
                SOCommentsActivity.start(getActivity(), subplace);
            } else {
                Toast.makeText(getActivity(), getString(R.string.comments_no_comments), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void reippleClicked() {
        // Forwards the tap to the host, so setInterface must have run before the view can be
        // tapped.
        iTrailInteractionInterfaceMP.onClickView();
    }
}
