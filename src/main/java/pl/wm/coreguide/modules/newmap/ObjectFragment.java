/*
 * Shows the details screen for one map object, looked up by the id passed to newInstance and kept
 * in the fragment arguments. onCreate reads that id, onCreateView inflates the layout, bind caches
 * the child views and wires their click listeners, and setupViews fills them from
 * MObjects.getObject plus the locally stored comments. When voting is enabled, onResume asks the
 * server for the object's comments, and refreshComments redraws the comment summary, falling back
 * to the local list if the request fails. Most click handlers send an analytics event, fetch the
 * object again by id and hand off to SOHelper or to another activity.
 */
package pl.wm.coreguide.modules.newmap;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import pl.wm.database.comments;
import pl.wm.database.objects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.ui.controllers.fragments.ContextFragment;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;
import pl.wm.mobilneapi.util.FileHelpers;

public class ObjectFragment extends ContextFragment {

    /**
     * Bundle key under which newInstance stores the object id and onCreate reads it back.
     */
    public static final String OBJECT = "ObjectFragment.OBJECT";
    public static final String TAG = "ObjectFragment";
    /**
     * -1 means no id was supplied; it stays -1 when the fragment has no arguments.
     */
    protected long idRestaurant = -1;
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    private TextView headerRestaurant;
    private ImageView imageRestaurant;
    private ImageView galleryImageRestaurant;
    private TextView distanceRestaurant;
    private TextView cityRestaurant;
    private TextView nameRestaurant;
    private LinearLayout commentsLayout;
    private MaterialRippleLayout commentsSection;
    private LinearLayout commentsView;
    private Button addComment;
    private TextView averageScore;
    private TextView scoreCount;
    private CustomRatingBar ratingBar;
    private View linearEmail;
    private TextView restaurantEmail;
    private View linearBrowser;
    private TextView restaurantBrowser;
    private TextView restaurantPhone;
    private View linearAudio;
    private TextView restaurantAudio;
    private View linearPhone;
    private TextView restaurantAddress;
    private TextView descriptionRestaurant;
    private View linearAddress;
    private View linearStreetView;
    private LinearLayout galleryLayout;
    private TextView galleryMoreTextView;
    /**
     * Four thumbnail slots. Slot i shows gallery image i + 1, because image 0 is already shown as
     * the header picture.
     */
    private ImageView[] squareGallery = new ImageView[4];
    private int positonInAdapter = -1;

    /**
     * The only shown way to pass the id. Storing it in the arguments Bundle lets the system
     * recreate the fragment and still find the id in onCreate.
     */
    public static ObjectFragment newInstance(long idRestaurant) {
        ObjectFragment objectFragment = new ObjectFragment();
        Bundle args = new Bundle(1);
        args.putLong(OBJECT, idRestaurant);
        objectFragment.setArguments(args);
        return objectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // The -1 default matches the field's initial value, so a Bundle without the key leaves
            // the fragment in the same "no id" state.
            idRestaurant = getArguments().getLong(OBJECT, -1);
        }
    }

    private void refreshComments(List<comments> comments) {
        Log.d("refresh", "" + (commentsView == null));
        // commentsView stays null until bind() has run. A list that arrives before then, or after
        // the fragment has left its activity, is dropped instead of drawn.
        if (commentsView != null && getActivity() != null) {
            // setupComments only appends rows, so the old ones are cleared first; without this
            // each refresh would stack another set of rows.
            commentsView.removeAllViews();
            setupComments(comments);
        }
    }

    /**
     * Precondition: bind has run, the fragment is attached to an activity, and comments is
     * non-null. It writes the average, colour, stars and count, then adds up to three comment
     * rows.
     */
    private void setupComments(List<comments> comments) {
        RelativeLayout rl;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("SetupComments", idRestaurant + " " + comments.size());
        float average = 0;
        DecimalFormat decim = new DecimalFormat("0.0");
        // Guards the division. An empty list leaves the average at 0, which shows "0.0" with zero
        // stars.
        if (comments.size() > 0) {
            for (comments comment : comments) {
                // A null score counts as 0 but still counts toward the number of comments. For
                // example, scores 4, null and 5 give 9 / 3 = 3.0.
                average += comment.getScore() != null ? comment.getScore() : 0;
            }
            average = average / comments.size();
        }
        // DecimalFormat follows the device locale, so some locales produce "3,5". The replace
        // makes that show as "3.5".
        averageScore.setText(decim.format(average).replace(",", "."));
        float score_percentage = (average / 5);
        // Hue is 120 × average / 5 degrees, at full saturation and 0.75 brightness. An average of
        // 5.0 gives 120 (green), 2.5 gives 60 (yellow) and 0 gives red.
        averageScore.setTextColor(Color.HSVToColor(new float[]{120 * score_percentage, 1, (float) 0.75}));
        ratingBar.setScore(average);
        scoreCount.setText(Integer.toString(comments.size()));
        // Only the first three comments get rows, in the order the list was given; the count label
        // above still reports the full size.
        for (int i = 0; i < Math.min(3, comments.size()); i++) {
            comments comment = comments.get(i);
            // Null entries are skipped without taking the place of a later comment, so fewer than
            // three rows can appear.
            if (comment != null) {
                rl = (RelativeLayout)
                        inflater.inflate(R.layout.row_comment, null);
                ImageView userPic = (ImageView) rl.findViewById(R.id.user_pic);
                TextView name = (TextView) rl.findViewById(R.id.user_name);
                CustomRatingBar rating = (CustomRatingBar) rl.findViewById(R.id.ratingBar);
                TextView date = (TextView) rl.findViewById(R.id.date);
                TextView edited = (TextView) rl.findViewById(R.id.comment);
                ImageLoader.getInstance().displayImage("",
                        userPic, MImageConfiguration.displayImageOptions(R.drawable.user));
                name.setText(comment.getAuthor());
                rating.setScore(comment.getScore() != null ? comment.getScore() : 0);
                date.setText(comment.getEdited());
                if (comment.getText() != null && comment.getText().length() > 0) {
                    edited.setText(comment.getText());
                } else {
                    // A comment with only a score has its text view removed, so the row leaves no
                    // blank gap.
                    edited.setVisibility(View.GONE);
                }
                commentsView.addView(rl);
                Log.d("debug add", comment.getItem_id() + " " + comment.getScore() + " " + comment.getLatest());
            }
        }
    }

    /**
     * Runs each time the fragment returns to the foreground, for example after the add-comment
     * screen closes, so the summary is reloaded then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getResources().getBoolean(R.bool.voting_enabled))
            requestComments();

    }

    private void requestComments() {
        // Asks for comments of type "object" for this id. Both callbacks go through
        // refreshComments, which drops the result if the view or activity is already gone.
        MClient.get().getComments("object", idRestaurant, new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> comments) {
                refreshComments(comments);
            }

            @Override
            public void onMError(String errorMessage) {
                // On failure the locally stored comments for this id are shown instead, so a
                // network error does not leave the earlier summary stale.
                refreshComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener handed in through setInterface so the fragment no longer holds it
        // after destruction.
        iTrailInteractionInterfaceMP = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_details, container, false);
        // bind must run before setupViews, because setupViews writes into the fields that bind
        // fills.
        bind(view);

        // If no object exists for the id, setupViews does nothing and the layout keeps its default
        // contents.
        final objects restaurant = MObjects.getObject(idRestaurant);
        setupViews(restaurant);

        return view;
    }

    /**
     * Caches every view setupViews and refreshComments need. Each click listener only forwards to
     * a public handler, so the handlers can also be called directly.
     */
    private void bind(View view) {
        headerRestaurant = (TextView) view.findViewById(R.id.restaurantHeader);
        imageRestaurant = (ImageView) view.findViewById(R.id.restaurantImage);
        distanceRestaurant = (TextView) view.findViewById(R.id.restaurantDistance);
        cityRestaurant = (TextView) view.findViewById(R.id.restaurantCity);
        nameRestaurant = (TextView) view.findViewById(R.id.restaurantName);

        linearEmail = view.findViewById(R.id.linearEmail);
        restaurantEmail = (TextView) view.findViewById(R.id.restaurantEmail);

        linearBrowser = view.findViewById(R.id.linearBrowser);
        restaurantBrowser = (TextView) view.findViewById(R.id.restaurantBrowser);

        linearPhone = view.findViewById(R.id.linearPhone);
        restaurantPhone = (TextView) view.findViewById(R.id.restaurantPhone);

        linearAudio = view.findViewById(R.id.linearAudio);
        restaurantAudio = (TextView) view.findViewById(R.id.restaurantAudio);

        linearAddress = view.findViewById(R.id.linearAddress);
        restaurantAddress = (TextView) view.findViewById(R.id.restaurantAddress);
        linearStreetView = view.findViewById(R.id.linearStreetView);

        galleryLayout = (LinearLayout) view.findViewById(R.id.layout_gallery);
        squareGallery[0] = (ImageView) view.findViewById(R.id.square_gallery_0);
        squareGallery[1] = (ImageView) view.findViewById(R.id.square_gallery_1);
        squareGallery[2] = (ImageView) view.findViewById(R.id.square_gallery_2);
        squareGallery[3] = (ImageView) view.findViewById(R.id.square_gallery_3);
        galleryMoreTextView = (TextView) view.findViewById(R.id.textview_gallery_more);

        commentsLayout = (LinearLayout) view.findViewById(R.id.commentsLayout);
        commentsSection = (MaterialRippleLayout) view.findViewById(R.id.commentsSection);
        commentsView = (LinearLayout) view.findViewById(R.id.comments);
        averageScore = (TextView) view.findViewById(R.id.averageScore);
        ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
        scoreCount = (TextView) view.findViewById(R.id.scoreCount);

        galleryImageRestaurant = (ImageView) view.findViewById(R.id.restaurantImageGallery);

        descriptionRestaurant = (TextView) view.findViewById(R.id.restaurantDescription);

        addComment = (Button) view.findViewById(R.id.button_add_comment);

        linearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneClicked();
            }

        });

        linearAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressClicked();
            }
        });
        linearStreetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                streetViewClicked();
            }
        });
        linearEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailClicked();
            }
        });

        linearBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkClicked();
            }
        });

        linearAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audiolinkClicked();
            }
        });

        view.findViewById(R.id.linearGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main gallery row opens the gallery at image 0, the same image shown in the
                // header.
                galleryClicked(0);
            }
        });

        addComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        commentsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllComments();
            }
        });

        // thumbnails show gallery images from the second one on, hence the offset
        View.OnClickListener galleryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's slot in squareGallery plus one gives the gallery index. For
                // example, the third thumbnail (slot 2) opens image 3.
                galleryClicked(Arrays.asList(squareGallery).indexOf(v) + 1);
            }
        };

        for (int i = 0; i < squareGallery.length; i++) {
            squareGallery[i].setOnClickListener(galleryClickListener);
        }
    }

    public void setInterface(IInteractionInterfaceMP iTrailInteractionInterfaceMP) {
        this.iTrailInteractionInterfaceMP = iTrailInteractionInterfaceMP;
    }

    /**
     * Does nothing for a null object. Contact rows are only ever made visible here, so the layout
     * decides how they look when their value is empty.
     */
    private void setupViews(objects restaurant) {
        if (restaurant != null) {
            String distance = SOHelper.distanceReadable(restaurant.getDistance());
            nameRestaurant.setText(SOHelper.emptyStringIfNull(restaurant.getName()));
            cityRestaurant.setText(restaurant.getAreaName());
            distanceRestaurant.setText(distance);
            Spanned description = restaurant.getSpannedDescription(true);
            // A description that is only whitespace counts as empty and hides the view.
            if (description.toString().trim().length() > 0) {
                descriptionRestaurant.setText(description);
            } else {
                descriptionRestaurant.setVisibility(View.GONE);
            }
            headerRestaurant.setText(restaurant.getObjects_category() == null ? "" : restaurant.getObjects_category().getName());

            String image = restaurant.getImageUrl();
            // getImageUrl is expected to be non-null here. When it is empty, the gallery image's
            // parent container is hidden, not just the image.
            if (image.length() > 0) {
                galleryImageRestaurant.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(image, galleryImageRestaurant);
            } else
                ((View) galleryImageRestaurant.getParent()).setVisibility(View.GONE);

            // The same URL is loaded into the header image, with a placeholder colour until the
            // load finishes.
            ImageLoader.getInstance().displayImage(restaurant.getImageUrl(),
                    imageRestaurant, SOImageConfiguration.displayImageOptions(R.color.placeholder));

            List<String> photosList = restaurant.getGalleryImagesUrls();
            // The thumbnail row is only useful with at least two images, since image 0 is already
            // in the header. With one image or none, the row is hidden.
            if (photosList.size() > 1) {
                for (int i = 0; i < squareGallery.length; i++) {
                    // With fewer than five images, the later slots get no load call and keep what
                    // the layout gives them.
                    if (i + 1 < photosList.size())
                        ImageLoader.getInstance().displayImage(photosList.get(i + 1),
                                squareGallery[i], SOImageConfiguration.displayImageOptions(R.color.placeholder));
                }

                // Images left over after the four thumbnails. For example, 7 images gives 3, shown
                // as "3+". With 5 images the result is 1, so no label appears.
                int handledImages = photosList.size() - squareGallery.length;
                if (handledImages > 1) {
                    galleryMoreTextView.setText(handledImages + "+");
                    galleryMoreTextView.setVisibility(View.VISIBLE);
                }

            } else {
                galleryLayout.setVisibility(View.GONE);
            }

            // Each value is trimmed and a null becomes "", so a row appears only when its value
            // has visible text.
            String location = restaurant.getLocationToShow() != null ? restaurant.getLocationToShow().trim() : "";
            String email = restaurant.getEmail() != null ? restaurant.getEmail().trim() : "";
            String www = restaurant.getWww() != null ? restaurant.getWww().trim() : "";
            String phone = restaurant.getContact() != null ? restaurant.getContact().trim() : "";
            // getAudio is read only when hasAudio reports audio, so it is never trimmed otherwise.
            String audio = restaurant.hasAudio() ? restaurant.getAudio().trim() : "";

            if (location.length() > 0) {
                linearAddress.setVisibility(View.VISIBLE);
                restaurantAddress.setText(location);
                // The Street View row depends on the same location check as the address row.
                linearStreetView.setVisibility(View.VISIBLE);
            }

            if (email.length() > 0) {
                linearEmail.setVisibility(View.VISIBLE);
                restaurantEmail.setText(email);
            }
            if (www.length() > 0) {
                linearBrowser.setVisibility(View.VISIBLE);
                restaurantBrowser.setText(www);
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
                // Draws the locally stored comments right away. The server result requested in
                // onResume replaces them later through refreshComments.
                List<comments> comments = CustomMObjects.getAllCommentsList(idRestaurant, true);

                setupComments(comments);
                commentsLayout.setVisibility(View.VISIBLE);
            } else {
                commentsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the object is missing. Otherwise it builds a link share with the name, the
     * plain-text description and the object's URL, adding an image only when the object has one.
     */
    private ShareContent getShareContent() {
        objects object = MObjects.getObject(idRestaurant);
        if (object == null)
            return null;

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(object.getName())
                .setContentDescription(object.getSpannedDescription(false).toString())
                .setContentUrl(Uri.parse(SOHelper.getObjectUrl(getContext(), object.getId())));
        if (object.hasImage())
            builder.setImageUrl(Uri.parse(object.getImageUrl()));

        return builder.build();
    }

    public void phoneClicked() {
        // The event is sent before the lookup, so it is recorded even when no object is found.
        SOAnalyticsHelper.sendEvent(getActivity(), "phone_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            // Dials the parsed contact, which may differ from the trimmed text shown in the phone
            // row.
            SOHelper.openDial(getActivity(), object.getParsedContact());
        }
    }

    public void addressClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "navigation_run");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            // Navigation and Street View both use the object's position, not the address text
            // shown on screen.
            SOHelper.openNavigation(getActivity(), object.getPosition());
        }
    }

    public void streetViewClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "streetview_run");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            SOHelper.openStreetViewNavigation(getActivity(), object.getPosition());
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

    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    /**
     * Builds an email with a fixed subject, an HTML body linking to the object, and the header
     * image attached when it is available from the disk cache.
     */
    public void mailShareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_email_use");
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            String emailSubject = getString(R.string.object_share_subject);
            String mailContent = getMailContent(object);
            // getUri may still return null when the image is not cached, so the email can go out
            // without an attachment.
            Uri imageUri = object.hasImage() ? getUri(object) : null;

            SOHelper.openEmailShare(getActivity(), emailSubject, Html.fromHtml(mailContent), imageUri,
                    getString(R.string.object_share));
        }
    }

    /**
     * Copies the cached header image into the same cache directory under the object's name plus
     * ".jpg". File separators in the name become '_', so "A/B" becomes "A_B.jpg". Returns null if
     * nothing is cached or the copy did not produce a file.
     */
    private Uri getUri(objects object) {
        File image = ImageLoader.getInstance().getDiskCache().get(object.getImageUrl());
        if (image == null)
            return null;
        String source = image.getAbsolutePath();
        String destination = image.getParent() + File.separator
                + String.valueOf(object.getName()).replace(File.separatorChar, '_') + ".jpg";
        FileHelpers.copyFile(source, destination, false);
        return !new File(destination).exists() ? null : Uri.parse("file://" + destination);
    }

    private String getMailContent(objects object) {
        // Newlines in the share text become <br/> so that Html.fromHtml keeps the line breaks in
        // the email body.
        return "<html><body><p>" + getString(R.string.object_share_content).replace("\n", "<br/>")
                + " <a href=\"" + SOHelper.getObjectUrl(getContext(), object.getId()) + "\">"
                + getString(R.string.object_share_content_link) + "</a></p></body></html>";
    }

    /**
     * Opens the full gallery at idx, with the object name as title. An idx of -1 or a missing
     * object does nothing.
     */
    public void galleryClicked(int idx) {
        objects object = MObjects.getObject(idRestaurant);
        if (object != null && idx != -1) {
            SOGalleryActivity.start(getActivity(), object.getName(), object.getGalleryImagesUrls(), idx);
        }
    }

    /**
     * Expects an object to exist for the id, because restaurant.getName() is called in both
     * branches. Logged-in users go straight to the add-comment screen; others log in first, and
     * the login callback then opens the same screen.
     */
    public void addComment() {
        final objects restaurant = MObjects.getObject(idRestaurant);
        if (UserPreferences.getInstance().hasUser()) {
            SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
        } else {
            // The callback captures restaurant and calls getActivity() only after login, so it
            // relies on the fragment still being attached at that point.
            SOLoginActivity.start(getActivity(), new SOLoginActivity.LoginCallback() {
                @Override
                public void onLogin(String email) {
                    SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
                }
            });
        }
    }

    private void editComment(objects object, comments comment) {
    }

    /**
     * Decides from the locally stored comments only, not from the last server result. If that list
     * is empty, it shows a short toast instead of opening the comments screen.
     */
    public void showAllComments() {
        objects object = MObjects.getObject(idRestaurant);
        if (object != null) {
            List<comments> listOfComments = CustomMObjects.getAllCommentsList(idRestaurant, true);

            if (listOfComments.size() > 0)
                SOCommentsActivity.start(getActivity(), object);
            else
                Toast.makeText(getActivity(), getString(R.string.comments_no_comments), Toast.LENGTH_SHORT).show();
        }
    }

}
