/*
 * Runs the map screen of one quest. It draws the trail, puts a marker on each quest point and
 * shows progress as completed points, percent score and time. It also keeps the row of badges the
 * user currently holds. loadMapPoints builds the markers and the first badge set without any
 * popup. refreshMap later recolours the markers and recomputes the stats, and on request it
 * rechecks badges and announces newly won ones. onBackOnScreen runs when the screen is shown
 * again: it refreshes, shows at most one intro dialog, checks visit badges, shows results once and
 * syncs progress. The points and markers lists share indexes, and badgesLayout's children follow
 * the order of the badges list.
 */
package pl.wm.coreguide.modules.quests;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.database.quests_badges;
import pl.wm.database.quests_points;
import pl.wm.database.trails;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.callbacks.MQuestCallback;

public class SOQuestFragment extends SOBaseQuestFragment
{
  /**
   * The title and subtitle keys must match the literals onCreate reads back.
   */
  public static SOQuestFragment newInstance(String title, String subtitle, long questId, boolean test)
  {
    SOQuestFragment fragment = new SOQuestFragment();
    Bundle args = new Bundle(4);
    args.putString("SOBaseQuestFragment.TITLE", title);
    args.putString("SOBaseQuestFragment.SUBTITLE", subtitle);
    args.putLong("bundle_quest", questId);
    args.putBoolean("bundle_test", test);
    fragment.setArguments(args);
    return fragment;
  }

  private String title;
  private String subtitle;
  /**
   * Set true only at the end of loadBadges and reset in onCreate, so onBackOnScreen never checks
   * visit badges before the first full badge pass.
   */
  private boolean badgesLoaded = false;

  @Override
  public void displayToolbarMode()
  {
    Log.d("drawer", this.getClass().getSimpleName() + " " + getToolbarMode());
    DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
  }

  @Override
  public DrawerManager.ToolbarMode getToolbarMode()
  {
    return DrawerManager.ToolbarMode.BURGER;
  }

  @Override
  public String getTitle() {return title;}

  @Override
  public String getSubtitle() {return subtitle;}

  @Override
  public void registerBackPressListener()
  {
    if (getActivity() != null && getActivity() instanceof BaseActivity)
    {
      BaseActivity baseActivity = (BaseActivity) getActivity();
      baseActivity.registerBackPressListener(this);
    }
  }

  @Override
  public void unregisterBackPressListener()
  {
    if (getActivity() != null && getActivity() instanceof BaseActivity)
    {
      BaseActivity baseActivity = (BaseActivity) getActivity();
      baseActivity.unregisterBackPressListener(this);
    }
  }

  @Override
  public boolean onBackPressed() { return false; }

  @Override
  public void onBackOnScreen()
  {
    // The return path has a fixed order: first the toolbar and views, then a dialog, then badges,
    // then the completion check, then the server sync.
    setToolbarTitle(getTitle(), getSubtitle());
    displayToolbarMode();
    refreshViews(true);

    // At most one dialog opens: the general hint until it has been seen, and after that the quest
    // description once per quest, if there is one.
    if(!questHelper.wasHintShown())
    {
      showInfoDialog();
    }
    else if(quest.hasDescription() && !questHelper.wasDescriptionShown(questId))
    {
      showDescriptionDialog();
    }

    // Visit badges are only rechecked after loadBadges has filled the list and while the quest is
    // unfinished.
    if (badgesLoaded && !isFinished())
      checkVisitedBadges();

    checkIfCompleted();

    sendQuestData();
  }

  private void sendQuestData()
  {
    // Progress is posted only after the quest has started.
    if(hasStarted()) MConnection.get().postQuestInfo(getSyncData(), new MQuestCallback<>());
  }

  @Override
  public boolean isBackFragment() { return true; }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    badgesLoaded = false;
    if (getArguments() != null)
    {
      title = getArguments().getString("SOBaseQuestFragment.TITLE", null);
      subtitle = getArguments().getString("SOBaseQuestFragment.SUBTITLE", null);
    }

    // Sent on every onCreate, including when the system rebuilds the fragment.
    SOAnalyticsHelper.sendEvent(getActivity(), "quest_open");
  }

  @Override
  public void onResume()
  {
    super.onResume();
    SOAnalyticsHelper.sendScreenName(getActivity(), "Quest");
  }

  /* MAP */
  @Override
  public boolean onMarkerClick(Marker marker)
  {
    // Relies on markers and points sharing indexes; loadMapPoints adds one marker per point in
    // point order.
    int idx = markers.indexOf(marker);
    quests_points point = points.get(idx);
    ((BaseActivity) getActivity()).setupQuestPointDetailsView(quest, point);
    return super.onMarkerClick(marker);
  }

  /* RESULTS */
  public void checkIfCompleted()
  {
    // The result is marked as shown right after it is scheduled, so calling this again before the
    // 250 ms delay ends does not schedule it twice.
    if(isFinished() && !wasResultShown())
    {
      showDelayedResult(250);
      setResultShown();
    }
  }

  public void showDelayedResult(long delay)
  {
    // The Handler is tied to the calling thread's looper, the main thread in these lifecycle
    // callbacks, so showQuestResults runs there after the delay.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run()
      {
        showQuestResults();
      }
    }, delay);
  }

  @Override
  protected void loadMapPoints()
  {
    // Without a map nothing is built, no badges are loaded, and badgesLoaded stays false.
    if(map == null) { return; }

    map.getUiSettings().setCompassEnabled(false);
    prepareTrail();

    // Point distances are updated only when a location fix exists.
    if (getCurrentLocation() != null)
      quests_points.getDistance(points, new LatLng(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude()));

    int completedPoints = 0;
    int score           = 0;
    int maxScore        = 0;

    int size = points.size();
    quests_points point;
    for(int i = 0; i < size; i++)
    {
      point = points.get(i);
      boolean locationUnlocked = isQuestPointActive(point);
      markers.add(map.addMarker(MarkerHelper.Quests.getMarkerObjects(point, locationUnlocked)));
      if(point.isCompleted()) {completedPoints++;}
      score += UserDatabaseObjects.getScore(point);
      maxScore += QuestHelper.getMaxPointScore(point);
    }

    // Float division before scaling keeps fractions: score 45 of maxScore 60 gives 0.75 × 100 =
    // 75, and 2 of 3 gives 66 after the int cast truncates. A maxScore of 0 with score 0 gives
    // NaN, which casts to 0.
    int percentScore = (int) (((float) score / maxScore) * 100);

    long totalTime = getTotalTime(completedPoints == size);

    setPoints(completedPoints, size);
    setPercentage(percentScore);
    setTime(totalTime);

    // Finished means every point is completed; an empty points list counts as finished because 0
    // equals 0.
    boolean isFinished = completedPoints == size;

    CameraUpdate cameraUpdate = super.buildBounds(markers, !isTestQuest());
    center(cameraUpdate, false);

    // The first badge pass only fills the row; unlike checkBadges, it opens no popup.
    loadBadges(isFinished, score, maxScore, totalTime);
  }

  private void prepareTrail()
  {
    String polyline = quest.getCoordinates_encoded();
    // An encoded trail may decode into several polylines; each one is drawn gray, 2 dp wide, and
    // kept in polylineList.
    if(polyline != null && polyline.length() != 0)
    {
      ArrayList<PolylineOptions> polylineOptionsList = trails.getPolylineOptionsList(polyline);
      for (PolylineOptions po : polylineOptionsList)
      {
        po.color(Color.GRAY);
        po.width(dpToPx(2));
        polylineList.add(map.addPolyline(po));
      }
    }
  }

  @Override
  protected boolean isTestQuest()
  {
    return test;
  }

  protected boolean isQuestPointActive(quests_points point)
  {
    // In a test quest every point counts as active, whatever the location.
    return isTestQuest() || questHelper.isLocationUnlocked(point);
  }

  /**
   * Reuses the markers built by loadMapPoints by index and only swaps their icons; the camera does
   * not move.
   */
  @Override
  public void refreshMap(boolean loadBadges)
  {
    if(map == null) { return; }

    if (getCurrentLocation() != null)
      quests_points.getDistance(points, new LatLng(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude()));

    int completedPoints = 0;
    int score           = 0;
    int maxScore        = 0;

    int size   = points.size();
    quests_points point;
    Marker      marker;
    for(int i = 0; i < size; i++)
    {
      point = points.get(i);
      boolean locationUnlocked = isQuestPointActive(point);
      marker = markers.get(i);
      marker.setIcon(MarkerHelper.Quests.getIcon(point, locationUnlocked));
      if(point.isCompleted()) {completedPoints++;}
      score += UserDatabaseObjects.getScore(point);
      maxScore += QuestHelper.getMaxPointScore(point);
    }

    int percentScore = (int) (((float) score / maxScore) * 100);

    long totalTime = getTotalTime(completedPoints == size);

    setPoints(completedPoints, size);
    setPercentage(percentScore);
    setTime(totalTime);

    // Badge changes are rechecked, and announced, only when the caller asks.
    if(loadBadges)
      checkBadges(completedPoints == size, score, maxScore, totalTime);

    Log.d("localquest", "refreshMap");
  }

  @Override
  protected void refreshButton()
  {
    // The results button is visible only once the quest is finished.
    showResultsButton.setVisibility(isFinished()?View.VISIBLE:View.GONE);
  }

  /* BADGES */
  private void checkVisitedBadges()
  {
    // Handles only active visit badges that are not held back until finish. Each is granted when
    // all required points are visited and withdrawn otherwise.
    final ArrayList<quests_badges> newBadges = new ArrayList<>();
    for(quests_badges badge : quest.getQuests_badgesList())
    {
      if(badge.isActive() && badge.isVisitBadge() && !badge.checkOnFinish())
      {
        if(badge.visitedAllRequired())
        {
          if(!badges.contains(badge))
          {
            newBadges.add(badge);
            badges.add(badge);
            addBadge(badge);
          }
        }
        else
        {
          if(badges.contains(badge))
          {
            // The view is removed at the badge's list index before the badge leaves the list,
            // because rows are added in list order; reversing the two steps would change the
            // index.
            badgesLayout.removeViewAt(badges.indexOf(badge));
            badges.remove(badge);
          }
        }
      }
    }

    // Only newly gained badges are passed to the popup, after a 250 ms delay.
    if(newBadges.size() > 0)
    {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run()
        {
          // instanceof is false when getActivity() returns null, so a detached fragment opens
          // nothing.
          if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).setupBadgesReceivedView(quest, newBadges);
        }
      }, 250);
    }


    Log.d("checkVisitedBadges", newBadges.size() + " " + badges.size());
  }

  private void loadBadges(boolean isFinished, int score, int maxScore, long time)
  {
    for(quests_badges badge : quest.getQuests_badgesList())
    {
      // A badge is evaluated if it is active and either does not wait for the finish or the quest
      // is finished; otherwise it is left as it is.
      if(badge.isActive() && (!badge.checkOnFinish() || isFinished))
      {
        if(badge.isReceived(score, maxScore, time))
        {
          if(!badges.contains(badge))
          {
            badges.add(badge);
            addBadge(badge);
          }
        }
        else
        {
          if(badges.contains(badge))
          {
            badgesLayout.removeViewAt(badges.indexOf(badge));
            badges.remove(badge);
          }
        }
      }
    }

    badgesLoaded = true;
  }

  /**
   * Works like loadBadges but collects the badges gained in this pass. It opens the popup only for
   * an unfinished quest.
   */
  private void checkBadges(boolean isFinished, int score, int maxScore, long time)
  {
    final ArrayList<quests_badges> newBadges = new ArrayList<>();

    for(quests_badges badge : quest.getQuests_badgesList())
    {
      if(badge.isActive() && (!badge.checkOnFinish() || isFinished))
      {
        if(badge.isReceived(score, maxScore, time))
        {
          if(!badges.contains(badge))
          {
            newBadges.add(badge);
            badges.add(badge);
            addBadge(badge);
          }
        }
        else
        {
          if(badges.contains(badge))
          {
            badgesLayout.removeViewAt(badges.indexOf(badge));
            badges.remove(badge);
          }
        }
      }
    }

    if(newBadges.size() > 0 && !isFinished)
    {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run()
        {
          if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).setupBadgesReceivedView(quest, newBadges);
        }
      }, 250);
    }

    Log.d("checkBadges", newBadges.size() + " " + badges.size());
  }

  private void addBadge(quests_badges badge)
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    // Inflated without a parent; the badge name can be shown or hidden by tapping the image.
    LinearLayout container = (LinearLayout) inflater.inflate(pl.wm.coreguide.R.layout.row_badge, null);
    ImageView image = (ImageView) container.findViewById(pl.wm.coreguide.R.id.image);
    final TextView  name  = (TextView) container.findViewById(pl.wm.coreguide.R.id.name);

    ImageLoader.getInstance().displayImage(badge.getImageUrl(), image);
    name.setText(badge.getName());
    image.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Each tap flips the name between shown and hidden.
        name.setVisibility(name.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
      }
    });

    badgesLayout.addView(container);
  }

  /* INFO */
  private void setPoints(int completed, int all)
  {
    // For 3 of 8 points the text is "3/8", with only "3", the part before the slash, enlarged 1.5
    // times.
    String pts = completed + "/" + all;
    SpannableString ss1 = new SpannableString(pts);
    ss1.setSpan(new RelativeSizeSpan(1.5f), 0, pts.indexOf("/"), 0);
    pointsView.setText(ss1);
    // The progress bar shows the number of completed points, not a percentage.
    progressBar.setProgress(completed);
  }

  private void setPercentage(int percentual)
  {
    String pct = percentual + "%";
    SpannableString ss1 = new SpannableString(pct);
    // For 75 the text is "75%", with only the number enlarged 1.5 times.
    ss1.setSpan(new RelativeSizeSpan(1.5f), 0, pct.indexOf("%"), 0);
    percentView.setText(ss1);
  }

  @Override
  protected void setTime(long time)
  {
    SpannableString ss = questHelper.getTimeSpan(time);
    timeView.setText(ss);
  }
  /* INFO END */

  @Override
  public void onStart()
  {
    super.onStart();
    // Back presses are listened for only between onStart and onStop, while the fragment is
    // visible.
    registerBackPressListener();
  }

  @Override
  public void onStop()
  {
    super.onStop();
    unregisterBackPressListener();
  }
}
