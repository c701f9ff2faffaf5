/*
 * Shows the badges a quest has just awarded, one row per badge with its image and name, plus a
 * close button that acts like the back key. newInstance stores the title, subtitle, quest id and
 * badge ids in the arguments. onCreate reads them back and reloads the badge objects, then
 * onCreateView inflates the layout, binds the views and builds the rows. The badgeEventsSent flag,
 * which is false only on a fresh create, makes each badge's "Receive" analytics event go out once
 * per fragment even when the view is rebuilt.
 */
package pl.wm.coreguide.modules.quests;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.mobilneapi.data.MObjects;

public class SOQuestBadgesReceivedFragment extends SODrawerBaseFragment
{
	public static final String TAG = "SOQuestBadgesReceivedFragment";
  /**
   * Argument keys for the toolbar title and subtitle, read back in onCreate.
   */
  public static final String TITLE    = "SOQuestBadgesReceivedFragment.TITLE";
  public static final String SUBTITLE = "SOQuestBadgesReceivedFragment.SUBTITLE";

  private static final String BUNDLE_QUEST = "bundle_quest";
  private static final String BUNDLE_BADGES = "bundle_badges";

  /**
   * Holds one inflated row per badge, appended by addBadge in the order of the badges list.
   */
  protected LinearLayout badgesLayout;

  private String   title;
  private String   subtitle;
  private long     questId;
  private quests quest;
  private List<quests_badges> badges;
  /**
   * True once the per-badge analytics events have gone out, so later view rebuilds skip them.
   */
  private boolean badgeEventsSent;

  /* CONSTRUCTOR */
  public static SOQuestBadgesReceivedFragment newInstance(String title, String subtitle, long questId, List<quests_badges> badges)
  {
  	SOQuestBadgesReceivedFragment fragment = new SOQuestBadgesReceivedFragment();
    // Capacity hint for the four entries stored below.
    Bundle args = new Bundle(4);
    args.putString(SOQuestBadgesReceivedFragment.TITLE, title);
    args.putString(SOQuestBadgesReceivedFragment.SUBTITLE, subtitle);
    args.putLong(BUNDLE_QUEST, questId);
    // The badges go into the arguments by id, so a fragment rebuilt from them shows them again.
    args.putLongArray(BUNDLE_BADGES, SOQuestResultsFragment.badgeIds(badges));
    fragment.setArguments(args);
    return fragment;
  }
	/* CONSTRUCTOR END */

	@Override
	public String getTitle()    {return title;}

	@Override
	public String getSubtitle() {return subtitle;}

	@Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (getArguments() != null)
    {
    	// Falls back to Long.MIN_VALUE when no quest id was stored.
    	questId  = getArguments().getLong(BUNDLE_QUEST, Long.MIN_VALUE);
			title    = getArguments().getString(TITLE, null);
			subtitle = getArguments().getString(SUBTITLE, null);
			quest    = MObjects.getQuest(questId);
			// Badges are rebuilt from the stored id array; if this leaves them null, setupViews
			// adds no rows.
			badges   = SOQuestResultsFragment.loadBadges(getArguments().getLongArray(BUNDLE_BADGES));
    }
    // A fragment the system rebuilds has already sent its badge events.
    badgeEventsSent = savedInstanceState != null;

    setHasOptionsMenu(true);
  }

  /* OPTIONS MENU */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears any items already in the menu before the base class handles it, so this screen
		// shows none of them.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}
	/* OPTIONS MENU END */

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_quest_badges, container, false);
		bind(v);
		setupViews();
		return v;
	}

	/* BIND */
	private void bind(View v)
	{
		badgesLayout = (LinearLayout) v.findViewById(R.id.badgesLayout);
		v.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {close();}
		});
	}
	/* BIND END */

	/* SETUP VIEWS */
	private void setupViews()
	{
		// No badges means no rows and no analytics events.
		if (badges == null)
			return;
		for(quests_badges badge : badges)
		{
			addBadge(badge);
			// This runs on every onCreateView, but the events are sent only the first time the view
			// is created.
			if (!badgeEventsSent)
				SOAnalyticsHelper.sendEvent(getActivity(), "Badge", "Receive", badge.getName());
		}
		// Set after the loop so a later onCreateView, such as one after the fragment comes back
		// from the back stack, rebuilds the rows but sends nothing.
		badgeEventsSent = true;
	}

  private void addBadge(quests_badges badge)
  {
  	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	// Inflated without a parent, so the row's own layout_ attributes are dropped and addView gives
  	// it default LinearLayout parameters.
  	LinearLayout container = (LinearLayout) inflater.inflate(R.layout.row_result_badge, null);
    final ImageView image = (ImageView) container.findViewById(R.id.image);
    final TextView  name  = (TextView) container.findViewById(R.id.name);

    // A null or empty image name hides the image view; otherwise the image loader fetches
    // getImageUrl into it asynchronously.
    if(badge.getImage() == null || badge.getImage().length() == 0)
    	image.setVisibility(View.GONE);
    else
      ImageLoader.getInstance().displayImage(badge.getImageUrl(), image);

    name.setText(badge.getName());

    badgesLayout.addView(container);
  }

	/* SETUP VIEWS END */

  public void close()
  {
  	// Leaves through the activity's back handling, the same as pressing the back key.
  	getActivity().onBackPressed();
  }
}
