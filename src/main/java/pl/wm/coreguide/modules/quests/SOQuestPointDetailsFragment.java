/*
 * Shows the details of one quest point. An unlocked point shows its image, description and a
 * button to the quiz or score. A locked point shows a hint, a list of unmet unlock requirements
 * (GPS fix or distance, QR code) and a button to the map or the scanner. QuestHelper is injected
 * in onCreate. Between onStart and onStop the fragment is registered with it as a location
 * callback, and every location change rebuilds the views with a new distance. setupViews runs when
 * the view is created, when the screen is shown again and on each location change, and clickQuiz
 * repeats its checks in the same order so the button's action matches its label.
 */
package pl.wm.coreguide.modules.quests;

import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.database.quests;
import pl.wm.database.quests_points;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.coreguide.helper.SOHelper;

public class SOQuestPointDetailsFragment extends SODrawerBaseFragment implements QuestLocationChanged
{
	public static final String TAG = "SOQuestPointDetailsFragment";
  public static final String TITLE    = "SOQuestPointDetailsFragment.TITLE";
  public static final String SUBTITLE = "SOQuestPointDetailsFragment.SUBTITLE";

  private static final String BUNDLE_POINT = "bundle_point";
  private static final String BUNDLE_QUEST = "bundle_quest";

  private String   title;
  private String   subtitle;
  private long     questId;
  private long     pointId;

  protected ImageView image;
  protected TextView description;
  protected Button    quizButton;

  private quests        quest;
  private quests_points point;
  
  /**
   * Holds the last value from getDistance: -1 when there is no location, otherwise the distance
   * minus the point's delta.
   */
  private int                distance; // This variable caches distance value, so it won't need to be counted many times

  /**
   * Injected by injectComponent in onCreate, so it is null before that.
   */
  @Inject
  protected QuestHelper questHelper;

  /* CONSTRUCTOR */
  public static SOQuestPointDetailsFragment newInstance(String title, String subtitle, long questId, long pointId)
  {
    SOQuestPointDetailsFragment fragment = new SOQuestPointDetailsFragment();
    Bundle                      args     = new Bundle(5);
    args.putString(SOQuestPointDetailsFragment.TITLE, title);
    args.putString(SOQuestPointDetailsFragment.SUBTITLE, subtitle);
    args.putLong(BUNDLE_QUEST, questId);
    args.putLong(BUNDLE_POINT, pointId);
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

    // Injection must come before setupViews and onStart, which both use questHelper.
    injectComponent();

    if(getArguments() != null)
    {
      // Both ids fall back to Long.MIN_VALUE when missing.
      questId  = getArguments().getLong(BUNDLE_QUEST, Long.MIN_VALUE);
      pointId  = getArguments().getLong(BUNDLE_POINT, Long.MIN_VALUE);
      title    = getArguments().getString(SOQuestPointDetailsFragment.TITLE, null);
      subtitle = getArguments().getString(SOQuestPointDetailsFragment.SUBTITLE, null);
      quest = MObjects.getQuest(questId);
      point = CustomMObjects.getQuestPoint(pointId);
    }

    setHasOptionsMenu(true);
  }

  private void injectComponent()
  {
    SOApplication.get(getActivity()).getQuestComponent().inject(this);
  }

  /* OPTIONS MENU */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }
  /* OPTIONS MENU END */

  @Override
  public void onResume()
  {
    super.onResume();
    SOAnalyticsHelper.sendScreenName(getActivity(), "Quest point");
    // Sends one "Show" event with the point's name each time the fragment resumes.
    SOAnalyticsHelper.sendEvent(getActivity(), "Quest point", "Show", point.getName());
  }

  @Override
  public void onBackOnScreen()
  {
    super.onBackOnScreen();
    setupViews();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.fragment_quest_point_details, container, false);
    bind(v);
    setupViews();
    return v;
  }

  /* BIND */
  private void bind(View v)
  {
    description = (TextView) v.findViewById(R.id.description);
    image = (ImageView) v.findViewById(R.id.image);
    quizButton = (Button) v.findViewById(R.id.button_quiz);
    quizButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v)
      {
        clickQuiz();
      }
    });
  }
  /* BIND END */

  /* SETUP VIEWS */
  private boolean isQuestPointUnlocked()
  {
    return questHelper.isQuestPointUnlocked(point);
  }

  private boolean isLocationRequired()
  {
    return !questHelper.isLocationUnlocked(point);
  }

  private boolean isQrRequired()
  {
    return !questHelper.isQrUnlocked(point);
  }
  
  /**
   * Returns -1 without a location. Otherwise the cast truncates the distance before the delta is
   * subtracted: 130.7 with a delta of 50 gives 130 − 50 = 80. The result is negative when the user
   * is within the delta.
   */
  private int getDistance() throws NullPointerException
  {
    return questHelper.currentLocation == null ? -1
                                               : (int) point.getDistanceFromLocation(new LatLng(questHelper.currentLocation.getLatitude(),
                                                                                                questHelper.currentLocation.getLongitude())) - point.getDelta().intValue();
  }

  private void setupViews()
  {
    // Recomputed on every call, so location changes show up in the requirement text.
    distance = getDistance();
    
    if(isQuestPointUnlocked())
    {
      // Called every time an unlocked point's view is built.
      questHelper.setStartTime(questId);

      if(point.hasImage())
      {
        image.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(point.getImageUrl(), image);
      }
      else
      {
        image.setVisibility(View.GONE);
      }
      // The HTML description is reduced to plain text and trimmed.
      description.setText(Html.fromHtml(point.getDescription()).toString().trim());

      // A completed point leads to its score; any other unlocked point leads to its quiz.
      quizButton.setText(getString(point.isCompleted() ? R.string.quest_point_go_to_score : R.string.quest_point_go_to_quiz));
    }
    else
    {
      image.setVisibility(View.GONE);
      // The hint is built from the point's hint as plain text, or the default hint when that is
      // missing or blank, then the requirements title and one line per unmet requirement.
      String hint = "";

      if(point.getHint() != null)
        hint = Html.fromHtml(point.getHint()).toString().trim();

      if(hint.length() == 0)
        hint = getString(R.string.quest_default_hint);

      hint += "\n\n" + getString(R.string.quest_unlock_requirements_title);

      boolean locationRequired = isLocationRequired();
      boolean qrRequired  = isQrRequired();

      if(locationRequired)
      {
        // If location is not obtained, [distance] == -1
        if(distance == -1)
          hint += "\n" + getString(R.string.quest_requirements_gps);
        else
          hint += "\n" + getString(R.string.quest_requirements_distance) + " " + SOHelper.distanceReadable(distance);
      }

      if(qrRequired)
      {
        hint += "\n" + getString(R.string.quest_requirements_qr);
      }

      // Location takes priority over QR for the button label. If neither is required, the label
      // keeps its previous text.
      if(locationRequired)
        quizButton.setText(getString(R.string.quest_point_go_to_map));
      else if(qrRequired)
        quizButton.setText(getString(R.string.quest_point_go_to_scanner));

      description.setText(hint);
    }
    // The description is hidden only when it is empty, which in the locked case cannot happen
    // because the requirements title is always added.
    description.setVisibility(description.getText().length() > 0 ? View.VISIBLE : View.GONE);
  }
  /* SETUP VIEWS END */

  /* CLICK */
  public void clickQuiz()
  {
    // Uses the same order as setupViews (unlocked, then location, then QR), so the action matches
    // the button label.
    if(isQuestPointUnlocked())
    {
      ((BaseActivity) getActivity()).setupQuestPointView(point);
    }
    else if(isLocationRequired())
    {
      // Returning to map view
      getActivity().onBackPressed();
    }
    else if(isQrRequired())
    {
      // Switching to scanner fragment
      ((BaseActivity) getActivity()).setupScannerView(quest, point);
    }
  }
  /* CLICK END */

  @Override
  public void onStart()
  {
    super.onStart();
    // Registers for location updates while the fragment is visible; onStop removes it.
    questHelper.registerCallback(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    questHelper.unregisterCallback(this);
  }
  
  @Override
  public void onLocationChanged(Location location)
  {
    // Each new location rebuilds the whole view, which recomputes the distance shown in the hint.
    setupViews();
  }
}
