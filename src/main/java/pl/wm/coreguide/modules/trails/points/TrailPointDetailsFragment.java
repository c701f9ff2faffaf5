/*
 * Shows one trail point, found by the id passed in its arguments, with its image, name, place,
 * linked object and plain-text description, and lets the user play its audio through an injected
 * AudioHelper. The fragment registers itself as the helper's listener, so buffering, progress,
 * start and completion callbacks update the progress bar, the mm:ss timer and the play icon.
 * Stopping audio on pause, navigation or opening the object restores the audio button and clears
 * the keep-screen-on flag. Drag and touch handling goes through an IInteractionInterfaceMP, which
 * is handed to the scroll view when the view is created, so setInterface has to be called first.
 */
package pl.wm.coreguide.modules.trails.points;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.modules.gallery.SOGalleryActivity;
import pl.wm.coreguide.view.dragtoplayout.AttachUtil;
import pl.wm.coreguide.view.dragtoplayout.DragScrollView;
import pl.wm.coreguide.view.dragtoplayout.DragTopLayout;
import pl.wm.database.trails_points;

public class TrailPointDetailsFragment extends Fragment
    implements View.OnClickListener, AudioFragment, AudioHelper.AudioListener {
  public static final String TAG = TrailPointDetailsFragment.class.getSimpleName();
  public static final String TRAIL_POINT = TAG + ".TRAIL_POINT";
  public static final String POSITION = TAG + ".POSITION";
  private DragScrollView dragScrollView;
  private RelativeLayout audioLayout, audioPlayerLayout;
  private LinearLayout audioButtonLayout;
  private TextView playButton, nameRestaurant, descriptionRestaurant, timer, trailLatLng, trailObject;
  private IInteractionInterfaceMP iTrailInteractionInterfaceMP;
  private trails_points point;
  private View linearLatLng, linearObject, linearGallery;
  private ImageView image;
  private ProgressBar progressBar;
  private long idTrailPoint = -1;
  private int positionInAdapter = -1;
  /**
   * Suffix added after the elapsed time in the timer text; it stays " / 00:00" until
   * onAudioStarted replaces it with the real length.
   */
  private String duration = " / " + secondsToString(0);
  @Inject protected AudioHelper audioHelper;

  public static TrailPointDetailsFragment newInstance(long trailPoint, int position) {
    TrailPointDetailsFragment detailsFragment = new TrailPointDetailsFragment();
    Bundle args = new Bundle(2);
    args.putLong(TRAIL_POINT, trailPoint);
    args.putInt(POSITION, position);
    detailsFragment.setArguments(args);
    return detailsFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onSelected may already have injected the helper before onCreate runs.
    if (audioHelper == null) {
      injectComponent(getActivity());
    }

    setHasOptionsMenu(true);
    if (getArguments() != null) {
      // Missing arguments leave -1 for both values.
      idTrailPoint = getArguments().getLong(TRAIL_POINT, -1);
      positionInAdapter = getArguments().getInt(POSITION, -1);
    }
    // May be null; setupViews then leaves the inflated layout untouched.
    point = CustomMObjects.getTrailPoint(idTrailPoint);
  }

  private void injectComponent(final FragmentActivity activity) {
    SOApplication.get(activity).getAudioComponent().inject(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    iTrailInteractionInterfaceMP = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View superView = inflater.inflate(R.layout.fragment_trail_point_details, container, false);
    bind(superView);
    // initViews passes the interaction interface to the scroll view, so it only takes effect if
    // setInterface was called before this.
    initViews();
    setupViews();
    return superView;
  }

  private void bind(View view) {
    image = (ImageView) view.findViewById(R.id.image);
    linearGallery = view.findViewById(R.id.linearGallery);
    dragScrollView = (DragScrollView) view.findViewById(R.id.scroll_view);
    nameRestaurant = (TextView) view.findViewById(R.id.name);
    descriptionRestaurant = (TextView) view.findViewById(R.id.description);

    playButton = (TextView) view.findViewById(R.id.playButton);

    timer = (TextView) view.findViewById(R.id.timer);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    audioLayout = (RelativeLayout) view.findViewById(R.id.audioLayout);
    audioPlayerLayout = (RelativeLayout) view.findViewById(R.id.audioPlayerLayout);
    audioButtonLayout = (LinearLayout) view.findViewById(R.id.audioButtonLayout);

    linearLatLng = view.findViewById(R.id.linearLatLng);
    trailLatLng = (TextView) view.findViewById(R.id.trailLatLng);
    linearObject = view.findViewById(R.id.linearObject);
    trailObject = (TextView) view.findViewById(R.id.trailObject);

    linearLatLng.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        latLngClicked();
      }
    });
    linearObject.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        objectClicked();
      }
    });
    linearGallery.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        galleryClicked();
      }
    });
    audioButtonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        audioButtonClicked();
      }
    });

    view.findViewById(R.id.ripple).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reippleClicked();
      }
    });
  }

  public void setInterface(IInteractionInterfaceMP interactionInterfaceMP) {
    this.iTrailInteractionInterfaceMP = interactionInterfaceMP;
  }

  /**
   * Runs only while attached. When the panel is expanded, the scroll view goes back to its top,
   * then AttachUtil's result for the scroll view is passed to onTouchModeChange. The interaction
   * interface has to be set.
   */
  public void isScrollViewAttach() {
    if (isAdded()) {
      if (iTrailInteractionInterfaceMP.panelState() == DragTopLayout.PanelState.EXPANDED) {
        dragScrollView.scrollTo(0, 0);
      }
      iTrailInteractionInterfaceMP.onTouchModeChange(AttachUtil.isScrollViewAttach(dragScrollView));
    }
  }

  private void initViews() {
    dragScrollView.setInterface(iTrailInteractionInterfaceMP);
  }

  private void setupViews() {
    if (point != null) {
      if (point.hasImage()) {
        linearGallery.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(point.getImageUrl(), image);
      } else {
        linearGallery.setVisibility(View.GONE);
      }
      nameRestaurant.setText(point.getName());
      trailLatLng.setText(point.getLocationToShow());
      if (point.getObject() != null) {
        trailObject.setText(point.getObject().getName());
        linearObject.setVisibility(View.VISIBLE);
      } else {
        linearObject.setVisibility(View.GONE);
      }
      // The description is stored as HTML; it is turned into plain text and trimmed, and an empty
      // result hides the field.
      String description = Html.fromHtml(point.getDescription()).toString().trim();
      if (description.length() > 0) {
        descriptionRestaurant.setText(description);
      } else {
        descriptionRestaurant.setVisibility(View.GONE);
      }
      playButton.setVisibility(point.hasAudio(getContext()) ? View.VISIBLE : View.GONE);
      playButton.setText(getString(R.string.icon_play));
      playButton.setOnClickListener(this);

      // Without audio the whole audio block is hidden; otherwise the bar starts indeterminate with
      // the zero timer.
      if (!point.hasAudio(getContext())) {
        audioLayout.setVisibility(View.GONE);
      } else {
        resetPlayerView();
      }
    }
  }

  private void resetPlayerView() {
    progressBar.setProgress(0);
    progressBar.setSecondaryProgress(0);
    // Stays indeterminate with a max of 0 until onAudioStarted supplies the length in seconds.
    progressBar.setIndeterminate(true);
    progressBar.setMax(0);
    timer.setText(secondsToString(0) + duration);
  }

  public void pauseAudio() {
    stopAudio();
  }

  @Override
  public void stopAudio() {
    // The helper is stopped only if it reports playing. The layout reset and the keep-screen-on
    // update run either way, and since the helper is no longer playing, the flag is cleared.
    if (audioHelper.isPlaying()) {
      audioHelper.stop();
    }
    audioButtonLayout.setVisibility(View.VISIBLE);
    audioPlayerLayout.setVisibility(View.GONE);
    playButton.setText(getString(R.string.icon_play));
    resetPlayerView();
    toggleKeepScreenOn();
  }

  /**
   * Called with the activity and the point to prepare, possibly before onCreate, so it injects on
   * demand and loads audio for the given point rather than the stored one.
   */
  public void onSelected(final FragmentActivity activity, final trails_points point) {
    if (activity != null) {
      if (audioHelper == null) injectComponent(activity);
      setupAudio(point);
    }
  }

  @Override
  public void onPause() {
    stopAudio();
    super.onPause();
  }

  public void latLngClicked() {
    // Reloads the point from the store by id instead of using the field.
    final trails_points point = CustomMObjects.getTrailPoint(idTrailPoint);
    if (point != null) {
      stopAudio();
      SOHelper.openNavigation(getActivity(), point.getPosition());
    }
  }

  public void objectClicked() {
    // The analytics event is sent before any check, so it goes out even when nothing opens.
    SOAnalyticsHelper.sendEvent(getActivity(), "trail_object_open");

    final Activity act = getActivity();
    if (act != null) {
      final trails_points point = CustomMObjects.getTrailPoint(idTrailPoint);
      // Needs both the point and its linked object. Audio stops, then the hosting activity, which
      // has to be a BaseActivity, opens the object by its id.
      if (point != null && point.getObject() != null) {
        stopAudio();
        ((BaseActivity) act).setupSingleMapObject(point.getObject().getId());
      }
    }
  }

  public void galleryClicked() {
    final trails_points point = CustomMObjects.getTrailPoint(idTrailPoint);
    if (point != null) {
      SOGalleryActivity.start(getActivity(), point.getName(), point.getImageUrl());
    }
  }

  private void setupAudio(final trails_points point) {
    // Bundled audio is chosen over a URL; with neither, the helper keeps its earlier source. The
    // listener is set again on every call.
    if (point.hasAssetsAudio(getContext())) {
      audioHelper.setup(getContext().getResources().openRawResourceFd(point.getAudioResId(getContext())));
    } else if (point.hasUrlAudio()) {
      audioHelper.setup(point.getAudio());
    }
    audioHelper.setAudioListener(this);
  }

  public void audioButtonClicked() {
    SOAnalyticsHelper.sendEvent(getActivity(), "trail_audio_use");
    // Each press sets the source again, which resets the player, so the following onClick starts
    // from preparation and returns true, showing the pause icon.
    setupAudio(point);
    audioButtonLayout.setVisibility(View.GONE);
    audioPlayerLayout.setVisibility(View.VISIBLE);
    playButton.setText(getString(audioHelper.onClick() ? R.string.icon_pause : R.string.icon_play));
    toggleKeepScreenOn();
  }

  private void toggleKeepScreenOn() {
    if (audioHelper.isPlaying()) {
      WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
      // Sets or clears only the keep-screen-on bit and leaves the other window flags as they were.
      params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      getActivity().getWindow().setAttributes(params);
    } else {
      WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
      params.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
      getActivity().getWindow().setAttributes(params);
    }
  }

  public void reippleClicked() {
    iTrailInteractionInterfaceMP.onClickView();
  }

  @Override
  public void onClick(View v) {
    // The icon follows the wanted state the helper returns: pause when it should play, play
    // otherwise.
    playButton.setText(getString(audioHelper.onClick() ? R.string.icon_pause : R.string.icon_play));
    toggleKeepScreenOn();
  }

  @Override
  public void onBufferUpdate(int seconds) {
    if (progressBar != null) {
      android.util.Log.d("onBufferUpdate", seconds + " " + progressBar.getMax());
      // Secondary progress holds the buffered seconds, on the same scale as the max set in
      // onAudioStarted.
      progressBar.setSecondaryProgress(seconds);
    }
  }

  @Override
  public void onProgressUpdate(int progress) {
    if (progressBar != null) {
      android.util.Log.d("onProgressUpdate", progress + " " + progressBar.getMax());
      progressBar.setProgress(progress);
      timer.setText(secondsToString(progress) + duration);
    }
  }

  @Override
  public void onAudioStarted(int duration) {
    if (progressBar != null) {
      progressBar.setIndeterminate(false);
      // The max is the length in seconds, which matches the second-based progress values from the
      // helper.
      progressBar.setMax(duration);
      this.duration = " / " + secondsToString(duration);
    }
  }

  @Override
  public void onAudioCompleted() {
    // The helper has already stopped before this call, so this shows the play icon and clears the
    // keep-screen-on flag.
    playButton.setText(getString(audioHelper.isPlaying() ? R.string.icon_pause : R.string.icon_play));
    toggleKeepScreenOn();
  }

  /**
   * Formats seconds as mm:ss with zero padding: 125 gives 02:05. Minutes are not capped, so 3725
   * gives 62:05.
   */
  private String secondsToString(int duration) {
    int minutes = duration / 60;
    int seconds = duration - (minutes * 60);
    return (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
  }
}
