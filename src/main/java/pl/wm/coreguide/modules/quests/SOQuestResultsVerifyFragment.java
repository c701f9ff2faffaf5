/*
 * Shows a quest's score and badges like the plain results screen, plus a Facebook share button.
 * For quests that require verification, it also shows a user identifier obtained from the server.
 * onCreate injects questHelper and loads the quest and badges from the arguments, and onCreateView
 * binds the widgets and fills them. Pressing the generate button posts the quest's sync data. On
 * success for a finished quest, the returned positive id is stored through questHelper and the id
 * view is refreshed; on error, the button text changes to a failure message. The identifier shown
 * is always read back from questHelper, not from the response.
 */
package pl.wm.coreguide.modules.quests;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MQuestCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;

/**
 * The fragment handles clicks of the generate button only; the share button has its own listener.
 */
public class SOQuestResultsVerifyFragment extends SODrawerBaseFragment implements View.OnClickListener {
    public static final String TAG = "SOQuestResultsVerifyFragment";
    public static final String TITLE = "SOQuestResultsVerifyFragment.TITLE";
    public static final String SUBTITLE = "SOQuestResultsVerifyFragment.SUBTITLE";
    private static final String QUEST_ID = "SOQuestResultsVerifyFragment.QUEST_ID";
    private static final String BADGES = "SOQuestResultsVerifyFragment.BADGES";

    private String title;
    private String subtitle;
    private long questId;

    private quests quest;
    private Spannable score;
    protected LinearLayout badgesLayout;
    protected TextView badgesLabel;
    protected TextView scoreTV;
    /**
     * Loaded once in onCreate and null only when the fragment has no arguments.
     */
    private List<quests_badges> badges;
    @Inject
    protected QuestHelper questHelper;

    /**
     * idLayout is shown only for quests that need verification, and within it setUserIdView makes
     * exactly one of getId and idResultLayout visible.
     */
    protected TextView userId;
    protected Button getId;
    protected LinearLayout idLayout;
    protected LinearLayout idResultLayout;
    private ShareButton shareButton;

    public SOQuestResultsVerifyFragment() {
    }

    /**
     * Same argument contract as the plain results screen: the badges go into the bundle by id, so
     * a fragment rebuilt from its arguments shows them again.
     */
    public static SOQuestResultsVerifyFragment newInstance(String title, String subtitle, long questId, List<quests_badges> badges) {
        SOQuestResultsVerifyFragment result = new SOQuestResultsVerifyFragment();
        Bundle bundle = new Bundle(4);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        bundle.putLong(QUEST_ID, questId);
        bundle.putLongArray(BADGES, SOQuestResultsFragment.badgeIds(badges));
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
        // Must precede questHelper.init below, which needs the injected field.
        injectComponent();
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            questId = getArguments().getLong(QUEST_ID, Long.MIN_VALUE);
            quest = MObjects.getQuest(questId);
            // Reuses the results screen's argument format, so both screens take the same badge id
            // array.
            badges = SOQuestResultsFragment.loadBadges(getArguments().getLongArray(BADGES));
        }
        questHelper.init(getContext(), false);
        // Only the score is kept as a field; the time span is rebuilt when the share description
        // is made.
        score = questHelper.getPercentageSpan(quest);
        setHasOptionsMenu(true);
    }

    private void injectComponent() {
        SOApplication.get(getActivity()).getQuestComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quest_results_verify, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        badgesLayout = (LinearLayout) view.findViewById(R.id.badgesLayout);
        scoreTV = (TextView) view.findViewById(R.id.score);
        badgesLabel = (TextView) view.findViewById(R.id.badges_label);
        getId = (Button) view.findViewById(R.id.button_generate);
        userId = (TextView) view.findViewById(R.id.userId);
        idLayout = (LinearLayout) view.findViewById(R.id.idLayout);
        idResultLayout = (LinearLayout) view.findViewById(R.id.idResultLayout);
        shareButton = (ShareButton) view.findViewById(R.id.button_share);
        // The fragment itself listens to the generate button, leading to onClick and then
        // sendQuestResults.
        getId.setOnClickListener(this);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareClicked();
            }
        });
    }

    private void setupViews() {
        SOAnalyticsHelper.sendEvent(getActivity(), "Quest", "Summary", quest.getName());
        scoreTV.setText(score);
        // With no badges, the label is hidden and no rows are added.
        if (badges == null || badges.size() == 0) {
            badgesLabel.setVisibility(View.GONE);
        } else {
            for (quests_badges badge : badges) {
                addBadge(badge);
            }
        }
        // Verification decides whether the identifier area appears at all; setUserIdView then
        // picks between the button and an existing id.
        if (quest.shouldVerify()) {
            setUserIdView();
            idLayout.setVisibility(View.VISIBLE);
        } else {
            idLayout.setVisibility(View.GONE);
        }
        // Share content is built once, when the view is set up, from the quest and badges loaded
        // in onCreate.
        shareButton.setShareContent(getShareContent());
    }

    /**
     * Only records an analytics event for the share button.
     */
    public void shareClicked() {
        SOAnalyticsHelper.sendEvent(getActivity(), "share_use");
    }

    private ShareContent getShareContent() {
        // With no quest there is nothing to share, and the button receives null content.
        if (quest == null) return null;
        else {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(String.format(getString(R.string.quest_share_title_pattern), quest.getName()))
                    .setContentDescription(getShareDescription(quest))
                    .setContentUrl(Uri.parse(SOHelper.getAppUrl(getContext())));
            // The image is added only when the quest has one; otherwise the link post has no
            // image.
            if (quest.hasImage()) {
                builder.setImageUrl(Uri.parse(quest.getImageUrl()));
            }
            return builder.build();
        }
    }

    private String getShareDescription(quests quest) {
        String pattern = getString(R.string.quest_share_content_pattern);
        // Fills the pattern with score, time, badge names and app name, in that order; the score
        // and time spans are rebuilt here rather than taken from the score field.
        return String.format(pattern, questHelper.getPercentageSpan(quest), questHelper.getTimeSpan(quest), getBadgesString(), getString(R.string.app_name));
    }

    private String getBadgesString() {
        // No badges yields "-"; otherwise the names are joined in list order, so two badges named
        // A and B give "A, B".
        if (badges == null || badges.size() == 0) {
            return "-";
        } else {
            List<String> result = new ArrayList<>();
            for (quests_badges single : badges) {
                result.add(single.getName());
            }
            return TextUtils.join(", ", result);
        }
    }

    private void setUserIdView() {
        // An id of zero or less means none is stored yet, so the generate button is shown instead
        // of an id.
        long id = questHelper.getUserIdentifier(questId);
        if (id <= 0) {
            getId.setVisibility(View.VISIBLE);
            idResultLayout.setVisibility(View.GONE);
        } else {
            getId.setVisibility(View.GONE);
            idResultLayout.setVisibility(View.VISIBLE);
            String strId = Long.toString(id);
            SpannableString spannable = new SpannableString(strId);
            // The whole id is enlarged to 1.5 times the text size; for id 1234 the span covers
            // characters 0 to 4.
            spannable.setSpan(new RelativeSizeSpan(1.5f), 0, strId.length(), 0);
            userId.setText(spannable);
        }
    }

    private void addBadge(quests_badges badge) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_result_badge, null);
        ImageView image = (ImageView) row.findViewById(R.id.image);
        TextView name = (TextView) row.findViewById(R.id.name);
        if (badge.getImage() == null || badge.getImage().length() == 0) {
            image.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(badge.getImageUrl(), image);
        }
        name.setText(badge.getName());
        // Rows here use black text, while the plain results screen keeps the layout's color.
        name.setTextColor(Color.BLACK);
        badgesLayout.addView(row);
    }

    private void sendQuestResults() {
        // The quest is reloaded from MObjects rather than taken from the field; if no quest is
        // stored, nothing is sent.
        quests quest = MObjects.getQuest(questId);
        if (quest != null) {
            // The request is asynchronous; the callbacks below run once the response or error
            // arrives.
            MConnection.get().postQuestInfo(questHelper.generateSyncData(quest),
                    new MQuestCallback<MQuestsResponse>() {
                        @Override
                        protected void onMSuccess(MQuestsResponse mQuestsPoints) {
                            super.onMSuccess(mQuestsPoints);
                            // An identifier is accepted only when questHelper reports the quest
                            // finished and the server id is positive.
                            if (questHelper.hasFinished(questId)) {
                                long identifier = mQuestsPoints.result.getId();
                                if (identifier > 0) {
                                    if (!questHelper.setUserIdentifier(questId, identifier)) {

                                    }
                                    // setUserIdView reads the id back from questHelper, so the
                                    // view shows whatever is stored after setUserIdentifier.
                                    setUserIdView();
                                }
                            }
                        }

                        @Override
                        public void onMError(String message) {
                            super.onMError(message);
                            if (!questHelper.hasUserIdentifier(questId) && getId != null) {

                            }
                            // A failed request only changes the button text, and the button still
                            // sends a new request when pressed again.
                            getId.setText(R.string.quest_result_generate_id_failed);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Each click starts its own request.
        sendQuestResults();
    }
}
