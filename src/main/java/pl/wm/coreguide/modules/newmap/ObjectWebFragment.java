/*
 * Shows the detail screen for one map object whose id arrives through newInstance. onCreate reads
 * the id, onCreateView inflates the layout, bind caches the views and wires their click listeners,
 * and setupViews fills them from MObjects.getObject. The base class receives the WebView and the
 * HTML description through webView() and content(). Comments are first drawn from the local
 * CustomMObjects list in setupViews, then refetched through MClient on each onResume while voting
 * is enabled, with the local list used again if the request fails. Most action handlers look the
 * object up again by id and hand off to SOHelper or another activity.
 */
package pl.wm.coreguide.modules.newmap;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;
import pl.wm.mobilneapi.ui.helpers.MImageConfiguration;
import pl.wm.mobilneapi.util.FileHelpers;

public class ObjectWebFragment extends AbstractWebFragment {
	/**
	 * Bundle key under which newInstance stores the object id and onCreate reads it back.
	 */
	public static final String OBJECT = "ObjectWebFragment.OBJECT";
	public static final String TAG = "ObjectWebFragment";

	/**
	 * Id of the shown object. It stays -1 when the fragment has no arguments or the key is absent,
	 * and every lookup through MObjects uses this value.
	 */
	protected long             idRestaurant       = -1;

	private LinearLayout commentsLayout;
	private MaterialRippleLayout commentsSection;
	private LinearLayout commentsView;
	private TextView     averageScore;
	private CustomRatingBar ratingBar;
	private TextView     scoreCount;
    private TextView     headerRestaurant;
	private ImageView    imageRestaurant, galleryImageRestaurant;
    private TextView nameRestaurant;
    private TextView distanceRestaurant;
    private TextView cityRestaurant;
    private TextView restaurantEmail;

    private TextView restaurantBrowser;
    private TextView restaurantPhone;
    private TextView restaurantAddress;
    private TextView galleryMoreTextView;
    private LinearLayout galleryLayout;
    private TextView restaurantAudio;
    private View linearEmail, linearBrowser, linearPhone, linearAddress, linearStreetView, linearAudio;
    private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
    /**
     * Square i shows gallery photo i + 1, so photo 0 of the list never appears in the squares, and
     * a tap on square i opens the gallery at position i + 1.
     */
    private ImageView[] squareGallery = new ImageView[4];
    private Button addComment;
	private int                positonInAdapter   = -1;

    private WebView webView;

	/**
	 * The one-entry Bundle carries only the id. A fragment created without these arguments keeps
	 * idRestaurant at -1.
	 */
	public static ObjectWebFragment newInstance(long idRestaurant) {
		ObjectWebFragment detailsFragment = new ObjectWebFragment();
		Bundle args = new Bundle(1);
		args.putLong(OBJECT, idRestaurant);
		detailsFragment.setArguments(args);

		return detailsFragment;
	}
    @Override
    protected WebView webView() {
        return webView;
    }
    @Override
    protected String content() {
        // This HTML feeds the base class's WebView. setupViews also strips its tags to decide
        // whether the WebView is shown at all.
        return MObjects.getObject(idRestaurant).getNotNullDescription(true);
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The id is read before super.onCreate, so it is already set when the base class's
		// onCreate runs.
		if (getArguments() != null) idRestaurant = getArguments().getLong(OBJECT, -1);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing until bind has run, or once the fragment has left its activity. Old rows are
	 * removed first so that repeated refreshes, one per onResume, replace the rows instead of
	 * appending to them.
	 */
	private void refreshComments(List<comments> resultList) {

		Log.d("refresh", "" + (commentsView == null));
		if(commentsView != null && getActivity() != null) {
			commentsView.removeAllViews();
			setupComments(resultList);
		}
	}

	/**
	 * Expects an attached activity and the fields set by bind. The average adds the integer part
	 * of each score, counts a null score as 0 but still divides by the full count. For example,
	 * scores 5, 4 and null give (5 + 4 + 0) / 3 = 3.0. An empty list leaves the average at 0 and
	 * the count at "0".
	 */
	private void setupComments(List<comments> resultList) {
		LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		float averageValue = 0;

		Log.d("SetupComments", idRestaurant + " " + resultList.size());
		DecimalFormat df = new DecimalFormat("0.0");

		// The size check keeps an empty list from dividing 0 by 0, which would give NaN.
		if (resultList.size() > 0) {
			for (comments o : resultList) {
				averageValue = averageValue + (o.getScore() != null ? o.getScore().intValue() : 0f);
			}
			averageValue = averageValue / resultList.size();
		}
		// DecimalFormat uses the default locale's decimal separator, so a result such as "3,5" is
		// rewritten as "3.5".
		averageScore.setText(df.format(averageValue).replace(",", "."));
		// The hue runs from 0 (red) at average 0 to 120 (green) at average 5. For example, 3.0
		// gives 0.6 and a hue of 72, a yellow-green, drawn at full saturation and 0.75 brightness.
		float normalized = averageValue / 5f;
		averageScore.setTextColor(Color.HSVToColor(new float[] {
				normalized * 120f, 1f, 0.75f }));
		ratingBar.setScore(averageValue);
		scoreCount.setText(Integer.toString(resultList.size()));

		// Only the first three comments become rows, so 10 comments still give 3 rows. The full
		// list is reached through showAllComments.
		int count = 3;
		if (resultList.size() < 3) {
			count = resultList.size();
		}
		for (int i = 0; i < count; i++) {
			comments singleComment = resultList.get(i);
			// A null entry is skipped but still uses up one of the three slots.
			if (singleComment != null) {
				// With a null root, the row's own layout_ attributes are not applied; addView then
				// gives it the LinearLayout's default parameters.
				RelativeLayout row_comment = (RelativeLayout) vi.inflate(
						R.layout.row_comment, null);
				ImageView userPic = (ImageView) row_comment
						.findViewById(R.id.user_pic);
				TextView user_name = (TextView) row_comment
						.findViewById(R.id.user_name);
				// This local ratingBar shadows the field of the same name and refers to the row's
				// own bar, not the summary bar.
				CustomRatingBar ratingBar = (CustomRatingBar) row_comment
						.findViewById(R.id.ratingBar);
				TextView date = (TextView) row_comment.findViewById(R.id.date);
				TextView comment = (TextView) row_comment
						.findViewById(R.id.comment);

				ImageLoader.getInstance().displayImage(
						"",
						userPic,
						MImageConfiguration.displayImageOptions(R.drawable.user));
				user_name.setText(singleComment.getAuthor());
				ratingBar.setScore(singleComment.getScore() != null ? singleComment
						.getScore().intValue() : 0f);
				date.setText(singleComment.getEdited());

				if (singleComment.getText() != null
						&& singleComment.getText().length() > 0) {
					comment.setText(singleComment.getText());
				} else {
					// An empty comment hides its TextView, so the row shows no blank line under
					// the name and score.
					comment.setVisibility(View.GONE);
				}
				commentsView.addView(row_comment);
				Log.d("debug add", singleComment.getItem_id() + " "
						+ singleComment.getScore() + " "
						+ singleComment.getLatest());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the list is reloaded after returning from
		// the add-comment or comments screens.
		if (getResources().getBoolean(R.bool.voting_enabled)) {
			requestComments();
		}
	}

	private void requestComments() {
		// Both callbacks go through refreshComments, which drops the result if the view or
		// activity is already gone. On error, the comments stored locally for this id are shown
		// instead.
		MClient.get().getComments("object", idRestaurant, new MCommentsCallback<MComments>() {

			@Override
			protected void onSortedListReceived(List<comments> resultList) {
				refreshComments(resultList);
			}

			@Override
			public void onMError(String error) {
				refreshComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops the interaction listener reference once the fragment is destroyed.
		iTrailInteractionInterfaceMP = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_object_web_details,
				container, false);

		// bind must run before setupViews, because setupViews writes to the fields that bind
		// assigns.
		bind(v);
        setupViews(MObjects.getObject(idRestaurant));
		return v;
	}

	/**
	 * Caches every view into the fields that setupViews and setupComments use. Each click listener
	 * only delegates to a handler method, so the behaviour lives in those methods.
	 */
	private void bind(final View v) {
        headerRestaurant = (TextView) v.findViewById(R.id.restaurantHeader);
        imageRestaurant = (ImageView) v.findViewById(R.id.restaurantImage);
        distanceRestaurant = (TextView) v.findViewById(R.id.restaurantDistance);
        cityRestaurant = (TextView) v.findViewById(R.id.restaurantCity);
        nameRestaurant = (TextView) v.findViewById(R.id.restaurantName);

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
        galleryLayout = (LinearLayout) v.findViewById(R.id.layout_gallery);
        squareGallery[0] = (ImageView) v.findViewById(R.id.square_gallery_0);
        squareGallery[1] = (ImageView) v.findViewById(R.id.square_gallery_1);
        squareGallery[2] = (ImageView) v.findViewById(R.id.square_gallery_2);
        squareGallery[3] = (ImageView) v.findViewById(R.id.square_gallery_3);
        galleryMoreTextView = (TextView) v.findViewById(R.id.textview_gallery_more);


		commentsLayout = (LinearLayout) v.findViewById(R.id.commentsLayout);

		commentsSection = (MaterialRippleLayout) v.findViewById(R.id.commentsSection);
		commentsView = (LinearLayout) v.findViewById(R.id.comments);

		averageScore = (TextView) v.findViewById(R.id.averageScore);
		ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);
		scoreCount = (TextView) v.findViewById(R.id.scoreCount);

        galleryImageRestaurant = (ImageView) v.findViewById(R.id.restaurantImageGallery);
        webView = (WebView) v.findViewById(R.id.webView);

        addComment = (Button) v.findViewById(R.id.button_add_comment);

		linearPhone.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { phoneClicked(); } });
		linearAddress.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { addressClicked(); } });
		linearStreetView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { streetViewClicked(); } });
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
		// The large gallery area opens the gallery at photo 0, the photo the squares leave out.
		v.findViewById(R.id.linearGallery).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { galleryClicked(0); } });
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
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding one maps a square to the photo it shows; for example, the third square
                // (index 2) opens position 3.
                galleryClicked(Arrays.asList(squareGallery).indexOf(v) + 1);
            }
        };

        for (int i = 0; i < squareGallery.length; i++) {
            squareGallery[i].setOnClickListener(clickListener);
        }
	}

	public void setInterface(IInteractionInterfaceMP iTrailInteractionInterfaceMP) {
		this.iTrailInteractionInterfaceMP = iTrailInteractionInterfaceMP;
	}

    /**
     * A null object leaves the layout as inflated. The contact rows are only ever switched to
     * VISIBLE, so a row with an empty value keeps whatever visibility the layout gives it.
     */
    private void setupViews(objects inobject) {
        if(inobject != null) {
            String distance = SOHelper.distanceReadable(inobject.getDistance());

            nameRestaurant.setText(SOHelper.emptyStringIfNull(inobject.getName()));
            cityRestaurant.setText(inobject.getAreaName());
            distanceRestaurant.setText(distance);


            // Tags are stripped and whitespace trimmed, so a description made only of markup or
            // spaces counts as empty and hides the WebView.
            String description = Html.fromHtml(content()).toString().trim();
            webView().setVisibility(!description.isEmpty() ? View.VISIBLE
                    : View.GONE);

            headerRestaurant.setText(inobject.getObjects_category() == null ? "" : inobject
                    .getObjects_category().getName());
            String imageUrl = inobject.getImageUrl();
            // Without an image, the whole parent container of the gallery image is hidden, not
            // just the ImageView.
            if (imageUrl.length() > 0) {
                galleryImageRestaurant.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(imageUrl, galleryImageRestaurant);
            } else {
                ((View)galleryImageRestaurant.getParent()).setVisibility(View.GONE);
            }
            // The header image gets the same URL in both cases, with the placeholder colour as its
            // fallback.
            ImageLoader.getInstance()
                    .displayImage(inobject.getImageUrl(),
                            imageRestaurant,
                            SOImageConfiguration
                                    .displayImageOptions(R.color.placeholder));

            List<String> photosList = inobject.getGalleryImagesUrls();
            // Squares are filled only when the gallery has at least two photos. For example, 3
            // photos fill squares 0 and 1 with photos 1 and 2 and leave squares 2 and 3 untouched.
            if (photosList.size() > 1) {
                for (int i = 0; i < squareGallery.length; i++) {
                    if (i + 1 < photosList.size()) {
                        ImageLoader.getInstance().displayImage(photosList.get(i + 1), squareGallery[i], SOImageConfiguration.displayImageOptions(R.color.placeholder));
                    }
                }

                // Counts photos beyond the number of squares; the label appears only when that
                // count exceeds 1. For example, 7 photos give more = 3 and "3+", while 5 photos
                // give more = 1 and no label.
                int more = photosList.size() - squareGallery.length;
                if (more > 1) {
                    galleryMoreTextView.setText(more + "+");
                    galleryMoreTextView.setVisibility(View.VISIBLE);
                }
            } else {
                galleryLayout.setVisibility(View.GONE);
            }

            // Each contact value is made null-safe and trimmed, so a value made only of whitespace
            // counts as absent. Audio is read only when hasAudio is true.
            String address = (inobject.getLocationToShow() != null ? inobject.getLocationToShow().trim() : "");
            String email = inobject.getEmail() != null ? inobject.getEmail().trim() : "";
            String browser = inobject.getWww() != null ? inobject.getWww().trim() : "";
            String phone = inobject.getContact() != null ? inobject.getContact().trim() : "";
            String audio = inobject.hasAudio() ? inobject.getAudio().trim() : "";

            if (address.length() > 0)
            {
                linearAddress.setVisibility(View.VISIBLE);
                restaurantAddress.setText(address);
                // The street-view row depends on the address and appears together with the address
                // row.
                linearStreetView.setVisibility(View.VISIBLE);
            }
            if (email.length() > 0)
            {
                linearEmail.setVisibility(View.VISIBLE);
                restaurantEmail.setText(email);
            }
            if (browser.length() > 0)
            {
                linearBrowser.setVisibility(View.VISIBLE);
                restaurantBrowser.setText(browser);
            }
            if (phone.length() > 0)
            {
                linearPhone.setVisibility(View.VISIBLE);
                restaurantPhone.setText(phone);
            }
            if (audio.length() > 0)
            {
                linearAudio.setVisibility(View.VISIBLE);
                restaurantAudio.setText(audio);
            }

            // The first comment list comes from local storage; onResume may then replace it with
            // the server's list.
            if(getResources().getBoolean(R.bool.voting_enabled)) {
                setupComments(CustomMObjects.getAllCommentsList(idRestaurant, true));
                commentsLayout.setVisibility(View.VISIBLE);
            }else{
                commentsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds link-share content from the object's title, plain-text description and public object
     * URL, adding an image only when the object has one. Returns null when the id matches no
     * object.
     */
    private ShareContent getShareContent() {
        objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant == null) {
            return null;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(restaurant.getName())
                .setContentDescription(restaurant.getSpannedDescription(false).toString())
                .setContentUrl(Uri.parse(SOHelper.getObjectUrl(getContext(), restaurant.getId())));
        if (restaurant.hasImage()) {
            builder.setImageUrl(Uri.parse(restaurant.getImageUrl()));
        }

        return builder.build();
    }

    @Override
	public void onBackOnScreen() {

	}

	public void phoneClicked()
	{
		// The event is sent before the lookup, so it is recorded even when no object is found. The
		// other contact handlers follow the same order.
		SOAnalyticsHelper.sendEvent(getActivity(), "phone_use");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openDial(getActivity(), object.getParsedContact());
	}

	public void addressClicked()
	{
		SOAnalyticsHelper.sendEvent(getActivity(), "navigation_run");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openNavigation(getActivity(), object.getPosition());
	}

	public void streetViewClicked() {
		SOAnalyticsHelper.sendEvent(getActivity(), "streetview_run");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openStreetViewNavigation(getActivity(), object.getPosition());
	}

	public void emailClicked()
	{
		SOAnalyticsHelper.sendEvent(getActivity(), "email_use");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openEmail(getActivity(), object.getEmail());
	}

	public void linkClicked()
	{
		SOAnalyticsHelper.sendEvent(getActivity(), "www_use");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openURL(getActivity(), object.getWww());
	}

	public void audiolinkClicked()
	{
		SOAnalyticsHelper.sendEvent(getActivity(), "object_audio_use");
        objects object = MObjects.getObject(idRestaurant);
		if(object != null)
			SOHelper.openURL(getActivity(), object.getAudio());
	}

    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    /**
     * Sends the event first, then builds the subject, an HTML body and an optional image
     * attachment, and passes them to SOHelper.openEmailShare.
     */
    public void mailShareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_email_use");

        objects restaurant = MObjects.getObject(idRestaurant);
        if (restaurant == null) {
            return;
        }

        String subject = getString(R.string.object_share_subject);
        String mailContent = getMailContent(restaurant);
        // Only objects with an image get an attachment, and getUri can still return null.
        Uri uri = restaurant.hasImage() ? getUri(restaurant) : null;
        SOHelper.openEmailShare(getActivity(), subject, Html.fromHtml(mailContent), uri, getString(R.string.object_share));
    }

    private Uri getUri(objects object) {
        File file = ImageLoader.getInstance().getDiskCache().get(object.getImageUrl());
        // image not cached on disk yet, nothing to attach
        if (file == null) {
            return null;
        }
        String oldImagePath = file.getAbsolutePath();

        String newImagePath = file.getParent() + File.separator
                + String.valueOf(object.getName()).replace(File.separatorChar, '_') + ".jpg";
        FileHelpers.copyFile(oldImagePath, newImagePath, false);
        // Success is judged by whether the copy exists afterwards, so a failed copy yields null.
        if (!new File(newImagePath).exists()) {
            return null;
        }

        return Uri.parse("file://" + newImagePath);
    }

    private String getMailContent(objects object) {
        String string = getString(R.string.object_share_content);
        // Template newlines become <br/> so the line breaks survive Html.fromHtml. A link to the
        // object's public URL, with a localized label, is then appended.
        string = string.replace("\n", "<br/>") + " <a href=\"" + SOHelper.getObjectUrl(getContext(), object.getId()) + "\">" + getString(R.string.object_share_content_link) + "</a>";
        return "<html><body>" + "<p>" + string + "</p>" + "</body></html>";
    }

	/**
	 * The position is an index into getGalleryImagesUrls: 0 comes from the large gallery area, and
	 * 1 to 4 come from the squares.
	 */
	public void galleryClicked(int position)
	{
        objects object = MObjects.getObject(idRestaurant);
		if(object != null && position != -1)
		{
            SOGalleryActivity.start(getActivity(), object.getName(), object.getGalleryImagesUrls(), position);
		}
	}

	public void addComment()
	{
		// Declared final so the login callback can use it to open the add-comment screen after a
		// successful login.
		final objects restaurant = MObjects.getObject(idRestaurant);
		// A logged-in user goes straight to the add-comment screen; anyone else is sent to login
		// first.
		if(UserPreferences.getInstance().hasUser()) {
            SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
        } else {
            SOLoginActivity.start(getActivity(), new SOLoginActivity.LoginCallback() {
                @Override
                public void onLogin(String logedInName) {
                    SOAddCommentActivity.start(getActivity(), idRestaurant, "object", restaurant.getName());
                }
            });
        }
	}

	private void editComment(objects restaurant, comments comment) {

	}

	public void showAllComments()
	{
		objects restaurant = MObjects.getObject(idRestaurant);
		if(restaurant != null)
		{
			// Decides from the locally stored comments, not the last server result, whether to
			// open the full list or show a toast.
			if(CustomMObjects.getAllCommentsList(idRestaurant, true).size() > 0)
                SOCommentsActivity.start(getActivity(), restaurant);
			else
				Toast.makeText(getActivity(),getString(R.string.comments_no_comments), Toast.LENGTH_SHORT).show();
		}
	}

}
