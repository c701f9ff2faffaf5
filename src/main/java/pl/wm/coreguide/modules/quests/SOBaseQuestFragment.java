/*
 * Base screen for playing a quest on a map. It loads the quest and its points from the fragment
 * arguments, shows progress, elapsed time and badges, and leaves map drawing, the results button
 * and the time display to subclasses through abstract methods. Per-quest state, such as start and
 * finish times and which dialogs were already shown, lives in the injected QuestHelper and is
 * keyed by questId. onCreate injects the helper before anything reads it. onStart connects the
 * location client and starts a one-second clock, and onStop undoes both. Location fixes feed the
 * helper and trigger refreshMap, while marker taps swap marker icons and move the camera.
 */
package pl.wm.coreguide.modules.quests;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mikepenz.iconics.IconicsDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import pl.wm.coreguide.R;
import pl.wm.coreguide.SOApplication;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.interfaces.IInteractionInterfaceMP;
import pl.wm.coreguide.modules.map.BaseMapFragment;
import pl.wm.coreguide.modules.map.ISOMapInterface;
import pl.wm.coreguide.view.ProgressDrawable;
import pl.wm.database.quests;
import pl.wm.database.quests_badges;
import pl.wm.database.quests_points;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

public abstract class SOBaseQuestFragment extends BaseMapFragment implements GoogleMap.OnMarkerClickListener,
		GoogleApiClient.ConnectionCallbacks, LocationListener, OnFragmentBackOnScreen, DrawerFragmentInterface {

	public final static String TAG = "SOQuestFragment";

	/**
	 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected. They must
	 * differ from each other so the dispatch chain picks the right branch.
	 */
	private static final int MAP_CHANGER = 255;
	private static final int DESCRIPTION = 562;
	private static final int QR_SCANNER = 15;
	private static final int RESTART = 57;
	private static final int INFO = 567;

	/**
	 * Argument keys for the quest id and the test flag read in onCreate.
	 */
	protected final static String BUNDLE_QUEST = "bundle_quest";
	protected final static String BUNDLE_TEST = "bundle_test";

	private ISOMapInterface.ISourceInterfaceMP iTrailSourceInterface;
	private IInteractionInterfaceMP iTrailInteractionInterfaceMP;

	/**
	 * Timer and task are recreated on each onStart, and the timer is cancelled in onStop, so the
	 * clock only ticks while the fragment is started.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Bound to the looper of the thread that creates the fragment. Timer ticks post through it so
	 * view updates leave the Timer's own thread.
	 */
	final Handler handler = new Handler();

	protected GoogleApiClient mGoogleApiClient;

	protected long questId;
	protected quests quest;

	/**
	 * Badges earned so far. They are cleared on reset and handed to the results screen.
	 */
	protected List<quests_badges> badges = new ArrayList<>();
	/**
	 * Points of the current quest, replaced in onCreate. Their count sets the progress bar
	 * maximum, and their flags decide whether the QR scanner item appears.
	 */
	protected List<quests_points> points = new ArrayList<>();

	/**
	 * Markers kept in the same order as the quest's point list, because markMarkerAsSelected finds
	 * a marker's point by its index here.
	 */
	protected List<Marker> markers = new ArrayList<>();
	protected Marker selectedMarker;
	protected List<Polyline> polylineList = new ArrayList<>();

	protected TextView timeView;
	protected TextView pointsView;
	protected TextView percentView;
	protected ProgressBar progressBar;
	protected Button showResultsButton;
	protected LinearLayout badgesLayout;
	protected boolean test;

	protected static final String TITLE = "SOBaseQuestFragment.TITLE";
	protected static final String SUBTITLE = "SOBaseQuestFragment.SUBTITLE";

	@Inject
	protected QuestHelper questHelper;

	/**
	 * Each tick posts to the handler so setTime runs on the handler's thread. The null check skips
	 * ticks that arrive before onCreateView has bound the views.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						if (timeView != null) {
							setTime(getTotalTime(isFinished()));
						}
					}
				});
			}
		};
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come first because questHelper is used a few lines below.
		injectComponent();
		if (getArguments() != null) {
			// A missing id falls back to Long.MIN_VALUE.
			questId = getArguments().getLong(BUNDLE_QUEST, Long.MIN_VALUE);
			test = getArguments().getBoolean(BUNDLE_TEST, false);
			quest = MObjects.getQuest(questId);
		}
		// isTestQuest is abstract, so the subclass's answer decides how the helper is set up.
		questHelper.init(getContext(), isTestQuest());
		points = quest.getQuests_pointsList();
		setHasOptionsMenu(true);
		// The client is only built here. It is connected in onStart and disconnected in onStop,
		// and onConnected then requests location updates. addApiIfAvailable leaves the location
		// API out when the device cannot provide it.
		mGoogleApiClient = new GoogleApiClient.Builder(getContext()).addApiIfAvailable(LocationServices.API)
				.addConnectionCallbacks(this).build();
	}

	private void injectComponent() {
		SOApplication.get(getActivity()).getQuestComponent().inject(this);
	}

    /**
     * Returns true as soon as one point needs a QR scan. An empty point list gives false, which
     * hides the scanner item.
     */
    protected boolean isScannerNeeded(){
		for(quests_points pointsList : points){
			if(pointsList.isQrRequired()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Clearing first drops items from earlier builds, so invalidateOptionsMenu after a reset
		// rebuilds the menu from the current quest state.
		menu.clear();
		// Restart appears for a finished quest that allows resetting, and always for a test quest.
		if ((isFinished() && quest.canReset()) || isTestQuest())
			SOToolbarMenuHelper.addMenu(menu, getContext(), SOBaseQuestFragment.RESTART,
					R.string.toolbar_action_quest_restart, SOFont.Icon.sod_restart, false, false);

		if (isScannerNeeded()) {
			SOToolbarMenuHelper.addMenu(menu, getContext(), SOBaseQuestFragment.QR_SCANNER,
					R.string.toolbar_action_quest_scanner, SOFont.Icon.sod_camera);
		}

		SOToolbarMenuHelper.addMenu(menu, getContext(), SOBaseQuestFragment.MAP_CHANGER,
				R.string.toolbar_action_map_type, SOFont.Icon.sod_map_sattelite);
		if (quest.hasDescription())
			SOToolbarMenuHelper.addMenu(menu, getContext(), SOBaseQuestFragment.DESCRIPTION,
					R.string.toolbar_action_quest_description, SOFont.Icon.sod_question, false, false);

		SOToolbarMenuHelper.addMenu(menu, getContext(), SOBaseQuestFragment.INFO, R.string.toolbar_action_quest_hint,
				SOFont.Icon.sod_question, false, false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true. Any other id falls through to the base class.
		if (item.getItemId() == MAP_CHANGER)
			toggle(item);
		else if (item.getItemId() == RESTART)
			showConfirmDialog();
		else if (item.getItemId() == QR_SCANNER)
			((BaseActivity) getActivity()).setupScannerView(quest, null);
		else if (item.getItemId() == INFO) {
			SOAnalyticsHelper.sendEvent(getActivity(), "quest_guide_open");
			showInfoDialog();
		} else if (item.getItemId() == DESCRIPTION) {
			SOAnalyticsHelper.sendEvent(getActivity(), "quest_description_open");
			showDescriptionDialog();
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Switches between the normal and satellite map types and recolours route lines white or gray
	 * to match. The menu icon then shows the other type. Does nothing until the map is ready.
	 */
	private void toggle(MenuItem item) {
		if (map != null) {
			SOFont.Icon icon;
			if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
				icon = SOFont.Icon.sod_map;
				map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				for (Polyline line : polylineList) {
					line.setColor(Color.WHITE);
				}
			} else {
				icon = SOFont.Icon.sod_map_sattelite;
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				for (Polyline line : polylineList) {
					line.setColor(Color.GRAY);
				}
			}
			int color = getResources().getColor(R.color.toolbar_text_default);
			Drawable image = new IconicsDrawable(getContext(), icon).color(color).sizeDp(24);
			item.setIcon(image);
		}
	}

	protected void showInfoDialog() {
		if (getContext() != null) {
			new MaterialDialog.Builder(getContext()).title(getString(R.string.dialog_quest_hint_title))
					.customView(R.layout.dialog_quest_tutorial, true)
					.positiveText(getString(R.string.dialog_quest_hint_confirm))
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// Once the tutorial is dismissed, the description follows it, at most
							// once per quest, and only if the quest has one.
							if (quest.hasDescription() && !questHelper.wasDescriptionShown(questId)) {
								showDescriptionDialog();
							}
						}
					}).show();
			// Recorded as shown as soon as the dialog opens, not when it closes.
			questHelper.setHintShown();
		}
	}

	protected void showDescriptionDialog() {
		if (getContext() != null) {
			MaterialDialog dialog = new MaterialDialog.Builder(getContext()).customView(R.layout.dialog_quest_description, false)
					.positiveText(getString(R.string.dialog_quest_hint_confirm)).show();
			View parent = dialog.getCustomView();
			ImageView image = (ImageView) parent.findViewById(R.id.image);
			TextView name = (TextView) parent.findViewById(R.id.name);
			TextView description = (TextView) parent.findViewById(R.id.description);
			ImageLoader.getInstance().displayImage(quest.getImageUrl(), image,
					SOImageConfiguration.displayImageOptions(R.color.placeholder));

			name.setText(quest.getName());
			// The quest description is rendered as HTML.
			description.setText(Html.fromHtml(quest.getDescription()));

			questHelper.setDescriptionShown(questId);
		}
	}

	private void showConfirmDialog() {
		if (getContext() != null) {
			new MaterialDialog.Builder(getContext()).title(quest.getName())
					.content(getString(R.string.dialog_quest_restart_text))
					.positiveText(getString(R.string.dialog_quest_restart_confirm))
					.negativeText(getString(R.string.dialog_cancel)).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					resetQuestData();
				}

				@Override
				public void onNegative(MaterialDialog dialog) {
					dialog.cancel();
				}
			}).show();
		}
	}

	/**
	 * Clears the on-screen badges and the stored progress in both the user database and the
	 * helper. It then rebuilds the menu, so Restart can disappear, and redraws without checking
	 * badges.
	 */
	private void resetQuestData() {
		SOAnalyticsHelper.sendEvent(getActivity(), "quest_reset");
		badgesLayout.removeAllViews();
		badges.clear();
		UserDatabaseObjects.resetQuestData(quest);
		questHelper.resetQuestData(questId);
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
		refreshViews(false);
	}

	public void refreshViews(boolean checkBagdes) {
		refreshMap(checkBagdes);
		refreshButton();
	}

	protected abstract void refreshMap(boolean checkBagdes);

	protected abstract void refreshButton();

	protected abstract boolean isTestQuest();

	private long getTimeStarted() {
		return questHelper.getStartTime(questId);
	}

	private long getTimeStopped() {
		return questHelper.getFinishTime(questId);
	}

	protected boolean wasResultShown() {
		return questHelper.wasResultShown(questId);
	}

	protected void setResultShown() {
		questHelper.setResultShown(questId);
	}

	protected void setStartTime() {
		questHelper.setStartTime(questId);
	}

	private void setFinishTime() {
		questHelper.setFinishTime(questId);
	}

	protected boolean hasStarted() {
		return questHelper.hasStarted(questId);
	}

	protected boolean isFinished() {
		return questHelper.hasFinished(questId);
	}

	protected long getTotalTime() {
		return getTimeStopped() - getTimeStarted();
	}

	/**
	 * Returns elapsed milliseconds: 0 before the start, finish minus start once finished, and now
	 * minus start otherwise. With completed set, the finish time is stored before the checks run.
	 * For example, a start of 10000 and a stored finish of 70000 give 60000.
	 */
	protected long getTotalTime(boolean completed) {
		if (completed)
			setFinishTime();
		if (!hasStarted())
			return 0;
		else if (isFinished())
			return getTotalTime();
		else
			return System.currentTimeMillis() - getTimeStarted();
	}

	protected abstract void setTime(long time);

	@Override
	public void setToolbarTitle(String title, String subtitle) {
		// Casts the context to AppCompatActivity. A null title or subtitle clears that line
		// instead of formatting it.
		ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
		if (ab != null) {
			if (title == null) {
				ab.setTitle(null);
			} else {
				ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
			}
			if (subtitle == null) {
				ab.setSubtitle(null);
			} else {
				ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quest, container, false);
		bind(view);
		// The bar gets one step per quest point, so 8 points give a maximum of 8, and the drawable
		// is built with the same count.
		Drawable d = new ProgressDrawable(points.size(), getResources().getDimension(
				R.dimen.f_quest_status_progressbar_border), getResources().getColor(R.color.quest_stats_progress),
				getResources().getColor(R.color.quest_stats_bg));
		progressBar.setProgressDrawable(d);
		progressBar.setMax(points.size());
		return view;
	}

	/**
	 * Must run before anything reads the view fields. The timer's null check on timeView depends
	 * on it.
	 */
	private void bind(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		pointsView = (TextView) view.findViewById(R.id.points);
		percentView = (TextView) view.findViewById(R.id.percentage);
		timeView = (TextView) view.findViewById(R.id.time);
		badgesLayout = (LinearLayout) view.findViewById(R.id.badgesLayout);
		showResultsButton = (Button) view.findViewById(R.id.results_button);
		showResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestResults();
			}
		});
	}

	protected void showQuestResults() {
		final Activity activity = getActivity();
		if (activity != null) {
			((BaseActivity) activity).setupQuestResultsVerifyView(quest, badges);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		// The listener is set before the markers are loaded, so taps on the new markers reach
		// onMarkerClick.
		this.map.setOnMarkerClickListener(this);
		loadMapPoints();
	}

	protected abstract void loadMapPoints();

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// A marker not in the list (index -1) is ignored. Returning true consumes the tap, so the
		// map's default camera move and info window do not happen.
		int index = markers.indexOf(marker);
		if (index >= 0) {
			select(index);
		}
		return true;
	}

	public void select(final int position) {
		if (map != null) {
			markMarkerAsSelected(selectedMarker, markers.get(position), true);
		}
	}

	/**
	 * Resets the previous marker to its normal icon and gives the new one the selected icon, each
	 * found by its index in markers matched against the quest's point list. Tapping the marker
	 * that is already selected returns early, so the camera does not move again.
	 */
	protected void markMarkerAsSelected(Marker oldMarker, Marker newMarker, boolean witMoveInto) {
		List<quests_points> restaurants = quest.getQuests_pointsList();
		if (oldMarker != null) {
			if (oldMarker.equals(newMarker)) {
				return;
			}
			oldMarker.setIcon(MarkerHelper.Quests.getIcon(restaurants.get(markers.indexOf(oldMarker)), false));
		}
		newMarker.setIcon(MarkerHelper.Quests.getIcon(restaurants.get(markers.indexOf(newMarker)), true));
		selectedMarker = newMarker;
		if (witMoveInto) {
			CameraUpdate cu = CameraUpdateFactory.newLatLng(selectedMarker.getPosition());
			map.animateCamera(cu);
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d("onConnectionSuspended", "googleapi");

	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("onConnected", "googleapi");
		// Requests high-accuracy updates every five seconds and no faster. The result callback
		// only logs whether the request succeeded.
		final LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(5000).setFastestInterval(5000);
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this).setResultCallback(
				new ResultCallback() {

					@Override
					public void onResult(Result status) {
						if (status.getStatus().isSuccess()) {
							Log.d(TAG, "Successfully requested location updates");
						} else {
							Log.e(TAG, "Failed in requesting location updates");
						}
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
		startTimer();
	}

	/**
	 * stopTimer in onStop cancels the timer made here. Calling this again without stopTimer
	 * overwrites the field and leaves the earlier timer running.
	 */
	public void startTimer() {
		// set a new Timer
		timer = new Timer();
		// initialize the TimerTask's job
		initializeTimerTask();
		// schedule the timer to run immediately and then every 1000ms
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
		stopTimer();
	}

	private void stopTimer() {
		// stop the timer, if it's not already null
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix reaches the helper before refreshMap(false) redraws, so subclasses reading
		// getCurrentLocation see the new position.
		if (location != null) {
			questHelper.onLocationChanged(location);
			Log.d("localquest", "onLocationChanged");
			refreshMap(false);
		}
	}

	protected Location getCurrentLocation() {
		return questHelper.currentLocation;
	}

	/**
	 * Builds the payload for uploading this quest's progress, delegating to the helper.
	 */
	public MQuestsPoints getSyncData() {
		return questHelper.generateSyncData(quest);
	}

	@Override
	public void onBackStackChanged(boolean isOnTop) {
		// Refreshes only when this fragment is back on top of the stack.
		if (isOnTop) {
			onBackOnScreen();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs the same refresh as returning to the top of the back stack, once the view exists.
		onBackOnScreen();
	}

}
