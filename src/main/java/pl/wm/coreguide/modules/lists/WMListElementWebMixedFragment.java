/*
 * Shows one list element, loaded by the id in the fragment arguments, as a header plus web
 * content, with an optional voting or rating area. onCreate loads the element first; onCreateView
 * then binds the views and fills them, and the element's text is handed to the web base class
 * through content(). The list's voting mode picks the UI. Mode 0 hides scoring. Mode 1 shows an
 * average score from comments, first from local data and then from the server. Mode 2 offers a
 * single vote, confirmed in a dialog and posted to the server. onResume refreshes the voting state
 * for modes 1 and 2 each time the fragment comes back.
 */
package pl.wm.coreguide.modules.lists;

import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SoDateHelper;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.coreguide.modules.login.SOLoginActivity;
import pl.wm.coreguide.modules.map.comments.SOAddCommentActivity;
import pl.wm.coreguide.view.CustomRatingBar;
import pl.wm.database.buttons;
import pl.wm.database.comments;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MVotesCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

/**
 * Also acts as a MenuClickListener so that page buttons can hand their actions to the hosting
 * activity.
 */
public class WMListElementWebMixedFragment extends AbstractWebFragment implements MenuClickListener {
    public static final String TAG = "WMListElementWebMixedFragment";
    /**
     * Argument key for the element id, written by newInstance and read in onCreate.
     */
    public static final String KEY_ELEMENT = "WMListElementWebMixedFragment.KEY_ELEMENT";

    /**
     * Long.MIN_VALUE is the value used when no arguments were given; it is still passed to the
     * element lookup.
     */
    private long elementId = Long.MIN_VALUE;
    private lists_elements element;

    //Header
    private CustomRatingBar ratingBar;
    private ImageView image;
    private TextView averageScore;
    private TextView date;
    private TextView category, name;
    private Button rate;
    private TextView scoreCount;
    private TextView rateHint;
    private ShareButton shareButton;
    private LinearLayout scoreLayout;
    private LinearLayout buttonsLayout;

    private WebView webView;

    /**
     * Pattern "0.0" gives one decimal place; the separator follows the default locale, so
     * calculateScore swaps a comma for a dot.
     */
    private DecimalFormat decim;

    /**
     * Use this factory rather than the bare constructor so that onCreate can find the element id.
     */
    public static WMListElementWebMixedFragment newInstance(long id) {
        WMListElementWebMixedFragment fragment = new WMListElementWebMixedFragment();
        Bundle args = new Bundle(1);
        args.putLong(KEY_ELEMENT, id);
        fragment.setArguments(args);
        return fragment;
    }

    public WMListElementWebMixedFragment() {
        decim = new DecimalFormat("0.0");
    }

    @Override
    public boolean isBackFragment() {
        return false;
    }

    @Override
    public void onBackOnScreen() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The element is loaded before super.onCreate; setupViews, getText and getShareContent all
        // return early when the lookup gave null.
        if (getArguments() != null)
            elementId = getArguments().getLong(KEY_ELEMENT, Long.MIN_VALUE);
        element = CustomMObjects.getListElement(elementId);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bind must run before setupViews, because setupViews writes into the fields that bind
        // assigns.
        View view = inflater.inflate(R.layout.fragment_wm_list_element_web_news, container, false);
        bind(view);
        setupViews();
        return view;
    }

    @SuppressWarnings("ConstantConditions")
    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);

        shareButton = (ShareButton) view.findViewById(R.id.button_share);
        category = (TextView) view.findViewById(R.id.category);
        name = (TextView) view.findViewById(R.id.name);
        date = (TextView) view.findViewById(R.id.date);

        scoreLayout = (LinearLayout) view.findViewById(R.id.scoreLayout);
        ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
        averageScore = (TextView) view.findViewById(R.id.averageScore);
        scoreCount = (TextView) view.findViewById(R.id.scoreCount);
        rate = (Button) view.findViewById(R.id.rate);
        rateHint = (TextView) view.findViewById(R.id.rateHint);
        image = (ImageView) view.findViewById(R.id.image);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);

        // Rate, image and share clicks are routed to onVoteClicked, galleryClicked and
        // shareClicked.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onVoteClicked();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryClicked();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareClicked();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs after setupVotingView, so in mode 1 the server comments are
        // requested twice; in mode 2 the label is rechecked after the user may have logged in or
        // voted elsewhere.
        if(element.getLists().getVoting() == 2)
            setSingleVoteView();
        else if(element.getLists().getVoting() == 1)
            loadWebComments(element);
    }

    /**
     * A date is shown only for news-type lists.
     */
    private boolean showDate() {
        return element.getLists().isNewsType();
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return getText();
    }

    /**
     * Builds the web body. A null element gives an empty string. Community-type lists show only
     * the content. Any other list, and also an element whose list is null, shows the description
     * followed by the content.
     */
    @SuppressWarnings("ConstantConditions")
    private String getText() {
        String text;
        Boolean showDescription;
        if (element == null)
            text = "";
        else {
            if (element.getLists() != null && element.getLists().isCommunityType())
                showDescription = false;
            else
                showDescription = true;

            if (showDescription) {
                text = element.getNotNullDescription() + element.getNotNullContent();

            } else
                text = element.getNotNullContent();
        }
        return text;
    }

    @SuppressWarnings("ConstantConditions")
    private void setupViews() {
        if (element == null)
            return;

        setupButtons();

        // People-type elements always request an image, with a placeholder colour. Other types
        // hide the image view when the element has no image name.
        if (element.getLists().isPeopleType()) {
            ImageLoader.getInstance().displayImage(element.getImageUrl(), image,
                    SOImageConfiguration.instantDisplayImageOptions(R.color.placeholder));

        } else {
            if (element.getImage() != null && element.getImage().length() > 0)
                ImageLoader.getInstance().displayImage(element.getImageUrl(), image);
            else
                image.setVisibility(View.GONE);
        }
        // The category label is hidden both when the element has no category id and when the id
        // finds no category.
        if (element.getList_category_id() != null) {
            lists_categories category = CustomMObjects.getCategory(element.getList_category_id());
            if (category != null) {
                this.category.setText(category.getName());
            } else
                this.category.setVisibility(View.GONE);
        } else
            this.category.setVisibility(View.GONE);
        name.setText(element.getName());
        if (showDate())
            date.setText(SoDateHelper.getDate(element.getCreated(), SoDateHelper.SHOW_DAY));
        else
            date.setVisibility(View.GONE);

        // HTML tags are stripped and whitespace trimmed to decide visibility, so markup with no
        // text, such as "<p> </p>", hides the web view entirely.
        final String content = Html.fromHtml(content()).toString().trim();
        webView().setVisibility(!content.isEmpty() ? View.VISIBLE : View.GONE);

        shareButton.setShareContent(getShareContent());
        setupVotingView(element.getLists().getVoting());
    }

    @SuppressWarnings("ConstantConditions")
    private void setupButtons() {
        // The buttons container is filled only when the element has linked buttons; otherwise it
        // is collapsed.
        if (!hasPagesButtons())
            buttonsLayout.setVisibility(View.GONE);
        else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v;
            ImageView img;
            TextView text;
            DisplayImageOptions displayImageOptions = SOImageConfiguration.memCache(R.color.transparent);
            // Null buttons are skipped. Each row is inflated with no parent and then appended, so
            // rows appear in the order getSortedButtons returns them. Both the row and its label
            // forward the same button to onMenuClicked.
            for (final buttons button : element.getSortedButtons()) {
                if (button == null) continue;
                v = inflater.inflate(R.layout.row_page_button, null);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClicked(button);
                    }
                });
                text = (TextView) v.findViewById(R.id.button);
                text.setText(button.getName());
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClicked(button);

                    }
                });
                img = (ImageView) v.findViewById(R.id.icon);
                // Buttons without an image keep whatever icon the row layout provides.
                if (button.hasImage())
                    ImageLoader.getInstance().displayImage(button.getImageUrl(), img, displayImageOptions);
                buttonsLayout.addView(v);

            }
        }

    }

    /**
     * Does nothing once the fragment is detached; otherwise the host activity is cast to
     * BaseActivity, which it must be.
     */
    @Override
    public void onMenuClicked(MenuAction btn) {
        if(getActivity() != null)
            ((BaseActivity)getActivity()).onMenuClicked(btn);
    }

    @SuppressWarnings("ConstantConditions")
    private boolean hasPagesButtons() {
        try {
            return !element.getLists_elements_buttonsList().isEmpty();
        } catch (SQLiteException sqle) {
        }
        return false;
    }

    /**
     * Only records an analytics event; the link that is shared is set on the button in setupViews.
     */
    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    @SuppressWarnings("ConstantConditions")
    private ShareContent getShareContent() {
        // Shares the element name, its description as plain text and the app URL from SOHelper,
        // with the element image added only when there is one.
        if (element == null)
            return null;
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(element.getName())
                .setContentDescription(element.getSpannedDescription().toString())
                .setContentUrl(Uri.parse(SOHelper.getAppUrl(getContext())));

        if (element.hasImage())
            builder.setImageUrl(Uri.parse(element.getImageUrl()));

        return builder.build();
    }

    /**
     * Voting modes: 0 hides the score and the rate button, 1 rates through comments, and 2 is a
     * single vote with the average hidden. Any other value leaves the layout as inflated.
     */
    private void setupVotingView(int voting) {
        List<comments> commentsList;
        switch (voting) {
            case 0:
                scoreLayout.setVisibility(View.GONE);
                rate.setVisibility(View.GONE);
                break;
            case 1:
                rate.setText(getString(R.string.element_rate));
                // Local comments fill the score at once; loadWebComments then replaces it with the
                // server list when that arrives.
                commentsList = CustomMObjects.getAllCommentsList("list_element", element.getId(), true);
                calculateScore(commentsList);
                loadWebComments(element);
                break;
            case 2:
                scoreLayout.setVisibility(View.GONE);
                setSingleVoteView();
                break;
            default:
                break;
        }
    }

    /**
     * Three states. If the user voted for this element, the button reads "voted this" and the hint
     * shows. If hasUserVotedForThis is false but hasUserVoted is true, the button is hidden and
     * the hint shows. Otherwise only the label changes. A user id from preferences is used even
     * when no one is logged in.
     */
    private void setSingleVoteView() {
        long userId = UserPreferences.getInstance().getId();
        if (UserDatabaseObjects.hasUserVotedForThis(userId, element)) {//has voted
            rate.setText(getString(R.string.project_voted_this));
            rateHint.setVisibility(View.VISIBLE);
        } else if (UserDatabaseObjects.hasUserVoted(userId, element)) {
            rate.setVisibility(View.GONE);
            rateHint.setVisibility(View.VISIBLE);
        } else {
            rate.setText(getString(R.string.project_voted_none));

        }
    }

    /**
     * Averages the comment scores, with null scores counted as 0 but still in the divisor.
     * Example: scores 5, 3 and null give 8 / 3 ≈ 2.67, shown as "2.7". The hue is (2.67 / 5) × 120
     * ≈ 64°, from red at 0 to green at 5. An empty list shows 0.0 and keeps the default text
     * colour.
     */
    private void calculateScore(List<comments> commentsList) {
        int commentsSize = commentsList.size();
        float score, totalScore = 0;
        if (commentsSize > 0) {
            for (comments comment : commentsList) {
                score = comment.getScore() != null ? (float) comment.getScore() : 0;
                totalScore += score;
            }
            totalScore = totalScore / commentsSize;
        }

        ratingBar.setScore(totalScore);
        // The leading space separates the count from the text before it in the layout.
        scoreCount.setText(" " + commentsSize);
        averageScore.setText(decim.format(totalScore).replace(",", "."));
        float percentage = totalScore / 5;
        if (commentsSize > 0) {
            averageScore.setTextColor(Color.HSVToColor(new float[]{percentage * 120, 1, (float) 0.75}));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void loadWebComments(final lists_elements element) {
        // The callback runs later, and it recomputes the score from the sorted server list without
        // checking whether the fragment is still showing.
        MClient.get().getComments("list_element", element.getId(), new MCommentsCallback<MComments>() {
            @Override
            protected void onSortedListReceived(List<comments> commentses) {
                calculateScore(commentses);
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private boolean hasUserVoted() {
        return UserDatabaseObjects.hasUserVoted(UserPreferences.getInstance().getId(), element);
    }

    @SuppressWarnings("ConstantConditions")
    public void onVoteClicked() {
        // Users who are not logged in are sent to login. The voting mode then decides between
        // adding a rated comment (1) and a single vote (2); mode 0 does nothing.
        if (!UserPreferences.getInstance().hasUser())
            SOLoginActivity.start(getContext(), null);
        else {
            switch (element.getLists().getVoting()) {
                case 1://comments
                    SOAddCommentActivity.start(getContext(), element.getId(), "list_element", element.getName());
                    break;
                case 2://single vote
                    // A local check gives quick feedback. The server can still answer with
                    // onVotedAlready if the local data is stale.
                    if (hasUserVoted()) {
                        Toast toast = Toast.makeText(getContext(), getString(R.string.toast_voting_already_voted), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else
                        showVotingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void showVotingDialog() {
        // The dialog is skipped when the fragment has no context.
        if (getContext() != null)
            new MaterialDialog.Builder(getContext())
                    .title(element.getName())
                    .content(getString(R.string.dialog_vote_text))
                    .positiveText(getString(R.string.dialog_vote_confirm))
                    .negativeText(getString(R.string.dialog_cancel))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // A blocking progress alert covers the request. The success and error
                            // callbacks hide it.
                            SOAlerManager.get().showAlertSynchronize(getContext(), R.string.dialog_voting, R.string.dialog_please_wait);
                            MConnection.get().postVote(element, new MVotesCallback<MVotes>() {
                                @Override
                                protected void onMSuccess(MVotes mVotes) {
                                    super.onMSuccess(mVotes);
                                    // After a successful vote the local state is re-read, so the
                                    // button moves to the "voted this" state.
                                    setSingleVoteView();
                                    SOAlerManager.get().hide();
                                }

                                @Override
                                public void onMError(String error) {
                                    super.onMError(error);
                                    SOAlerManager.get().hide();
                                }

                                @Override
                                protected void onVotedAlready() {
                                    // The server reported an earlier vote, so the view is
                                    // refreshed from local data and the same toast as the local
                                    // check is shown.
                                    setSingleVoteView();
                                    Toast toast = Toast.makeText(getContext(), getString(R.string.toast_voting_already_voted), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.cancel();
                        }

                    })
                    .show();
    }

    @SuppressWarnings("ConstantConditions")
    public void galleryClicked() {
        // The gallery opens only for an attached fragment whose element has a non-empty image
        // name. Community-type elements are opened without the image view; other types also pass
        // the header ImageView.
        if (element != null
                && element.getImage() != null && element.getImage().length() != 0
                && getActivity() != null) {
            if (element.getLists().isCommunityType())
                SOGalleryActivity.start(getActivity(),
                        element.getName(), element.getImageUrl());
            else
                SOGalleryActivity.start(getActivity(), image,
                        element.getName(), element.getImageUrl());

        }
    }
}
