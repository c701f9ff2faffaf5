/*
 * Shows the summary of one quest: score, elapsed time and the badges earned, with a button that
 * closes the screen through the activity's back handling. newInstance packs the quest id and badge
 * ids into the arguments. onCreate injects questHelper, reloads the quest and badges from the
 * database and builds the score and time spans. onCreateView inflates the layout, binds the
 * widgets and fills them. The static badgeIds and loadBadges convert badges to and from arguments
 * and are also used by the verification screen.
 */
package pl.wm.coreguide.modules.quests;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.mobilneapi.data.MObjects;

public class SOQuestResultsFragment extends SODrawerBaseFragment {
	public static final String TAG = "SOQuestResultsFragment";
	public static final String TITLE = "SOQuestResultsFragment.TITLE";
	public static final String SUBTITLE = "SOQuestResultsFragment.SUBTITLE";
	private static final String QUEST_ID = "SOQuestResultsFragment.QUEST_ID";
	private static final String BADGES = "SOQuestResultsFragment.BADGES";

	private String title;
	private String subtitle;
	private long questId;

	private quests quest;
	private Spannable score;
	private Spannable time;
	protected LinearLayout badgesLayout;
	protected TextView badgesLabel;
	protected TextView scoreTV;
	protected TextView timeTV;
	private List<quests_badges> badges;
	/**
	 * Set by injectComponent in onCreate and null before that call.
	 */
	@Inject protected QuestHelper questHelper;

	public SOQuestResultsFragment() {
	}

	/**
	 * Badges go into the bundle by id, so a fragment rebuilt from its arguments shows them again.
	 */
	public static SOQuestResultsFragment newInstance(String title, String subtitle, long questId, List<quests_badges> badges) {
		SOQuestResultsFragment result = new SOQuestResultsFragment();
		Bundle bundle = new Bundle(4);
		bundle.putString(TITLE, title);
		bundle.putString(SUBTITLE, subtitle);
		bundle.putLong(QUEST_ID, questId);
		bundle.putLongArray(BADGES, badgeIds(badges));
		result.setArguments(bundle);
		return result;
	}

	/** The badges' ids, in their order, for a fragment's arguments. */
	static long[] badgeIds(List<quests_badges> badges) {
		// An empty list gives an empty array, and a null list throws. For badges with ids 7 and 3
		// the result is {7, 3}.
		long[] badgeIds = new long[badges.size()];
		for (int i = 0; i < badgeIds.length; i++) {
			badgeIds[i] = badges.get(i).getId();
		}
		return badgeIds;
	}

	/** The badges of the given ids, in their order. */
	static List<quests_badges> loadBadges(long[] badgeIds) {
		// A null array, which getLongArray returns when the key is absent, throws here, so the
		// arguments must carry BADGES as newInstance writes it.
		List<quests_badges> badges = new ArrayList<>();
		for (long badgeId : badgeIds) {
			badges.add(MObjects.getDaoSession().getQuests_badgesDao().load(badgeId));
		}
		return badges;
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
		// Injection must come first, because questHelper.init below would otherwise run on a null
		// field.
		injectComponent();
		if (getArguments() != null) {
			title = getArguments().getString(TITLE, null);
			subtitle = getArguments().getString(SUBTITLE, null);
			// A missing id falls back to Long.MIN_VALUE before the quest lookup.
			questId = getArguments().getLong(QUEST_ID, Long.MIN_VALUE);
			quest = MObjects.getQuest(questId);
			badges = loadBadges(getArguments().getLongArray(BADGES));
		}
		// Score and time are computed once here, so onCreateView only sets the prebuilt spans.
		questHelper.init(getContext(), false);
		score = questHelper.getPercentageSpan(quest);
		time = questHelper.getTimeSpan(quest);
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
		View view = inflater.inflate(R.layout.fragment_quest_results, container, false);
		// bind must run before setupViews, which writes into the bound views.
		bind(view);
		setupViews();
		return view;
	}

	private void bind(View view) {
		badgesLayout = (LinearLayout) view.findViewById(R.id.badgesLayout);
		scoreTV = (TextView) view.findViewById(R.id.score);
		timeTV = (TextView) view.findViewById(R.id.time);
		badgesLabel = (TextView) view.findViewById(R.id.badges_label);
		View button = view.findViewById(R.id.button_close);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private void setupViews() {
		SOAnalyticsHelper.sendEvent(getActivity(), "Quest", "Summary", quest.getName());
		scoreTV.setText(score);
		timeTV.setText(time);
		if (badges != null) {
			for (quests_badges badge : badges) {
				addBadge(badge);
			}
		}
		// The label is hidden for both a null and an empty list; the loop above adds no rows in
		// either case.
		if (badges == null || badges.size() == 0) {
			badgesLabel.setVisibility(View.GONE);
		}
	}

	private void addBadge(quests_badges badge) {
		// Each badge gets its own inflated row, appended to badgesLayout in list order.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.row_result_badge, null);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		TextView name = (TextView) row.findViewById(R.id.name);
		// A badge with no image name hides the image view; otherwise the image is loaded
		// asynchronously from getImageUrl.
		if (badge.getImage() == null || badge.getImage().length() == 0) {
			image.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(badge.getImageUrl(), image);
		}
		name.setText(badge.getName());
		badgesLayout.addView(row);
	}

	/**
	 * Leaves the screen the same way the system back button does.
	 */
	public void close() {
		getActivity().onBackPressed();
	}
}
