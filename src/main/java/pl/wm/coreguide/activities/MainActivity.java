/*
 * MainActivity is the app's single host screen: it shows fragments in R.id.content, drives the
 * navigation drawer and toolbar, and routes launch and later intents to views. These intents
 * include a map-object extra, a user bundle, a programme id, deep links and trail-point actions.
 * On a fresh start it shows home and asks the server whether a newer database exists, offering a
 * download whose progress returns through the MDownloadListener callbacks. Proximity tracking runs
 * only between onStart and onStop. Back presses pass through a fixed chain: drawer, registered
 * listeners, audio stop, back stack, return to home, and finally the inherited behaviour.
 */
package pl.wm.coreguide.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import eu.inloop.easygcm.EasyGcm;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.DeepLinkHelper;
import pl.wm.coreguide.helper.MarkerHelper;
import pl.wm.coreguide.helper.SOAlerManager;
import pl.wm.coreguide.helper.SODeviceSettings;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.libraries.eventbus.LoginEvent;
import pl.wm.coreguide.modules.events.program.WMEventProgramFragment;
import pl.wm.coreguide.modules.friendlychat.ChatService;
import pl.wm.coreguide.modules.friendlychat.CheckMessage;
import pl.wm.coreguide.modules.home.WMBaseHomeFragment;
import pl.wm.coreguide.modules.lists.WMListElementWebMixedFragment;
import pl.wm.coreguide.modules.login.FacebookManager;
import pl.wm.coreguide.modules.plan.PlanChooser;
import pl.wm.coreguide.modules.trails.points.AudioFragment;
import pl.wm.coreguide.modules.trails.points.TrailNearbyListener;
import pl.wm.coreguide.modules.user.WMUserFragment;
import pl.wm.database.quests;
import pl.wm.database.trails_points;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;
import pl.wm.mobilneapi.network.MDownloadManager;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

/**
 * Implements MDownloadListener so the download started from showDbDialog reports back through
 * onComplete, onProgress and onFailed on this same instance.
 */
public class MainActivity extends BaseActivity implements TrailNearbyListener, MDownloadManager.MDownloadListener {

    /**
     * Besides its name, this is the key of the string list that checkIntent looks for inside the
     * START_USER bundle.
     */
    public static final String TAG = "so.wm.pl";

    /**
     * Key of a Bundle extra; when that bundle holds a string list under TAG, checkIntent opens the
     * user fragment.
     */
    public static final String START_USER = "start_user";

    public static final String MENU_LOCAL_NOTIFICATION = "so.menu.local.notification";

    protected Toolbar toolbar;

    /**
     * Static, so it is shared by every MainActivity instance in the process and outlives activity
     * recreation; showGpsDialog sets it to true.
     */
    private static boolean wasGpsChecked = false;

    /**
     * Plain cast, so passing any Context that is not a MainActivity, such as the application
     * context, throws ClassCastException.
     */
    public static MainActivity get(Context context){
        return (MainActivity) context;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void addSpinnerToToolbar(List<String> spinnerData, PlanChooser planChooser, long city_id) {
    }

    @Override
    public void onConnected() {
        // Sends a fixed text on the "/text" path through the inherited sendData as soon as the
        // connection callback fires.
        sendData("/text", "Do zegarka");
    }

    @Override
    public void onLocationChanged() {

    }

    /**
     * Either shows the single map object named by the "/activity" extra or runs the general intent
     * routing, never both, unlike onCreate, which runs checkIntent even after showing the object.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        intent.getBundleExtra(START_USER);
        Log.v("newIntent", intent.hasExtra("/activity") + "");
        setIntent(intent);
        if (intent.hasExtra("/activity")) {
            showSingleMapObject(Long.parseLong(getIntent().getStringExtra("/activity")));
        } else {
            checkIntent(intent);
        }
    }

    /**
     * Called from onStart, so ChatService gets a start request each time the activity becomes
     * visible; Android delivers another start command to a service that is already running.
     */
    public void startService() {
        Intent broadcastService = new Intent(getApplicationContext(), ChatService.class);
        startService(broadcastService);
    }

    /**
     * Passes every result, whatever its request code, to the fragment currently filling
     * R.id.content; nothing is forwarded when the container is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The user bundle, programme id and action checks are independent ifs, so one intent can
     * trigger several views in turn. Example for deep links: with a prefix of "/x" and a path of
     * "/x/a/5", the remainder "/a/5" contains a slash and goes to DeepLinkHelper, while a path
     * equal to the prefix leaves "" and is ignored.
     */
    private void checkIntent(final Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(START_USER);
            if (bundle != null) {
                ArrayList<String> uids = bundle.getStringArrayList(TAG);
                if (uids != null) {
                    // Only the presence of the uid list matters; its contents are not read. The
                    // fragment gets the user-toolbar title and the stored user name.
                    WMUserFragment newFragment = WMUserFragment.newInstance(
                            getString(R.string.toolbar_user),
                            UserPreferences.getInstance().getName()
                    );
                    attachFragment(newFragment, "WMUserFragment", false);
                }
            }
            // A reminder notification (SOMenuService) opens its programme item.
            if (intent.hasExtra(WMEventProgramFragment.PROGRAM_ID)) {
                setupEventsProgramView(intent.getLongExtra(WMEventProgramFragment.PROGRAM_ID, 0));
            }
            if (intent.getAction() != null) {
                if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                    Uri data = intent.getData();
                    Log.d("Intent", data == null ? "data null" : data.getPath());
                    if (data != null && data.getPath().replace(getString(R.string.path_prefix), "").contains("/")) {
                        DeepLinkHelper deepLink = new DeepLinkHelper(data.getPath().replace(getString(R.string.path_prefix), ""));
                        if (deepLink.isValid()) {
                            switch (deepLink.getType()) {
                                case O:
                                    onObjectIntent(deepLink.getItemId());
                                    break;
                                case T:
                                    onTrailIntent(deepLink.getItemId());
                                    break;
                            }
                        }
                    }
                } else if (intent.getAction().equals("ACTION_SHOW_TRAIL_POINT")) {
                    // Missing extras fall back to id 0.
                    onTrailPointIntent(intent.getLongExtra("TRAIL_ID", 0), intent.getLongExtra("TRAIL_POINT_ID", 0));
                } else if (intent.getAction().equals("ACTION_SHOW_TRAIL_POINT_OR_QUEST")) {
                    // Both lookups run, but the handler is called only when the trail point
                    // exists; the quest may be null, which matches the @Nullable parameter of
                    // onTrailPointNearby.
                    trails_points trailPoint = CustomMObjects.getTrailPoint(intent.getLongExtra("TRAIL_POINT_ID", 0));
                    quests quest = MObjects.getQuest(intent.getLongExtra("QUEST_ID", 0));
                    if (trailPoint != null)
                        onTrailPointOrQuestIntent(trailPoint, quest);
                }
            }
        }
    }

    /**
     * Delegates to onTrailPointNearby, so the notification path and the proximity callback share
     * one handler, and overriding that method changes both.
     */
    public void onTrailPointOrQuestIntent(trails_points trails_points, quests quest) {
        onTrailPointNearby(trails_points, quest);
    }

    @Override
    public void onTrailPointNearby(trails_points trails_points, @Nullable quests quest) {

    }


    /**
     * Order matters: the layout and toolbar are bound before the drawer is built, and the intent
     * is checked last, after the first view exists, so any view it opens goes on top of home.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {//Element cyklu życia
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must precede setupDrawer, which hands the toolbar field to DrawerManager; before bind
        // that field is null.
        bind();

        CheckMessage.connectStart(this);

        EasyGcm.init(this);

        setupStatusBar();
        setupDrawer();

        if (getIntent().hasExtra("/activity")) {
            showSingleMapObject(Long.parseLong(getIntent().getStringExtra("/activity")));
        } else {
            // A null state means a fresh start, so home is shown. After recreation the fragment
            // manager restores the old fragments, so only the status bar colour and the toolbar
            // arrow are restored here.
            if (savedInstanceState == null) {
                setupFirstView();
                updateDB();
            } else {
                Fragment fragment = getFragmentIfExist("WMHomeFragment");
                // The flag is true when a fragment tagged "WMHomeFragment" is still present.
                setupStatusBarColor(fragment != null);
                // With two or more back-stack entries the toolbar shows the back arrow instead of
                // the drawer icon.
                if (SOHelper.getBackStackCount(this) > 1) {
                    displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
                }
                updateDB();
            }
        }
        checkIntent(getIntent());
    }

    private void bind() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    }

    /**
     * The check is asynchronous. A newer version opens the download dialog, while "no update" and
     * a network error both go straight to onDbDialogGone; the download branch reaches it later
     * through onComplete or onFailed.
     */
    private void updateDB() {
        MClient.get().checkDatabaseVersion(new MVersionCallback<MDbVersion>() {
            @Override
            protected void isUpdate(boolean update, final MDbVersion version) {
                if (update) {
                    showDbDialog(version);
                } else {
                    onDbDialogGone();
                }
            }

            @Override
            public void onMError(String error) {
                onDbDialogGone();
            }
        });
    }

    /**
     * Confirming shows a blocking "please wait" alert and starts the download; onComplete and
     * onFailed hide that alert. Pressing the negative button cancels the dialog and ends the flow
     * through onDbDialogGone.
     */
    private void showDbDialog(final MDbVersion version) {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_database_title))
                .content(getString(R.string.dialog_database_text))
                .iconRes(R.drawable.ic_cloud_download)
                .positiveText(getString(R.string.dialog_database_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SOAlerManager.get().showAlertSynchronize(MainActivity.this,
                                R.string.dialog_downloading,
                                R.string.dialog_please_wait);

                        // The listener is set before start so that every download callback reaches
                        // this activity.
                        MClient.get().getDownloadManager(version)
                                .setListener(MainActivity.this)
                                .start();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                        onDbDialogGone();
                    }
                })
                .show();
    }

    /**
     * After a successful download the drawer and the fragment lists are refreshed, so they show
     * the new data. Push registration is then redone with the current push switch and categories
     * from SODeviceSettings.
     */
    @Override
    public void onComplete() {
        SOAlerManager.get().hide();
        Toast toast = Toast.makeText(this, getString(R.string.dialog_database_success), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        refreshDrawer();
        refreshFragmentList();

        MConnection.get().registerGCM(
                SODeviceSettings.getInstance().isPushEnable(),
                SODeviceSettings.getInstance().getCategories()
        );
        onDbDialogGone();
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Mirrors onComplete without refreshing anything: the alert is hidden, a failure toast is
     * shown, and the flow ends.
     */
    @Override
    public void onFailed(String message) {
        SOAlerManager.get().hide();
        Toast toast = Toast.makeText(this, getString(R.string.dialog_database_failed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        onDbDialogGone();
    }

    private void onDbDialogGone() {
    }

    /**
     * Only the GPS provider is checked, so network-based location being on still returns false.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The flag is set before the dialog is shown, so it stays true even if show throws. A
     * MaterialDialog.DialogException from show is caught, so the call returns without crashing.
     */
    private void showGpsDialog() {
        wasGpsChecked = true;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_gps_title))
                .content(getString(R.string.dialog_gps_text))
                .iconRes(R.drawable.ic_gps)
                .positiveText(getString(R.string.dialog_gps_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .build();
        try {
            dialog.show();
        } catch (MaterialDialog.DialogException e) {
        }
    }


    /**
     * Proximity tracking is started here and stopped in onStop, so it runs only while the activity
     * is visible. SecurityException and IllegalArgumentException from start are caught, so onStart
     * still completes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startService();
        try {
            ProximityManager.getInstance(this).start(this);
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Only SecurityException is caught here; an IllegalArgumentException from stop would
     * propagate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            ProximityManager.getInstance(this).stop(this);
        } catch (SecurityException e) {
        }
    }


    private void setupFirstView() {
        onShowHome();
    }

    /////////////////DRAWER//////////////////////////////////////////////
    protected void setupDrawer() {
        DrawerManager.getInstance()
                .setupToolbar(this, toolbar)
                .setupDrawer(this);
    }

    private void refreshDrawer() {
        DrawerManager.getInstance().refresh();
    }

    ////////////////////////////////////////////////////////////////////

    public void refreshProfile() {
        DrawerManager.getInstance().updateProfile();
        refreshDrawer();
        refreshFragmentList();
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.content;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SOAlerManager.get().destroy();
    }

    /**
     * On confirm the local login is cleared first, so the refreshed drawer and the
     * LoginEvent(false) subscribers already see a logged-out user. The Facebook session is ended
     * after that.
     */
    @Override
    protected void logOutPrompt(String title) {
        new MaterialDialog.Builder(MainActivity.this)
                .title(title)
                .content(getString(R.string.dialog_logout_text))
                .positiveText(getString(R.string.dialog_logout_confirm))
                .negativeText(getString(R.string.dialog_cancel))
                .iconRes(R.drawable.ic_account)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        UserPreferences.getInstance().logout();
                        refreshProfile();
                        EventBus.getDefault().post(new LoginEvent(false));
                        FacebookManager.logout(MainActivity.this);
                        Toast toast = Toast.makeText(MainActivity.this, getString(R.string.login_logged_out), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Each step that handles the press stops the chain. If the drawer is open it is closed;
     * otherwise the newest back listener is asked. Audio is then stopped and one back-stack entry
     * is popped. If the stack is empty and the shown fragment is not a home fragment, home is
     * shown. Only on home with an empty stack does the pop fail, leaving the inherited
     * onBackPressed to run.
     */
    @Override
    public void onBackPressed() {
        if (DrawerManager.getInstance().close())
            return;
        FragmentManager fm = getSupportFragmentManager();
        if (isBackPressConsumed())
            return;
        stopAudio(fm);
        if (isBackOnScreenConsumed(fm))
            return;
        Fragment lastFragment = fm.findFragmentById(R.id.content);
        Log.d("lastFragment", lastFragment == null ? "null" : lastFragment.getClass().getSimpleName());
        if (lastFragment != null && !isLastFragment(lastFragment)) {
            onShowHome();
            return;
        }
        if (!fm.popBackStackImmediate())
            super.onBackPressed();
    }

    /**
     * A fragment counted here as the root screen lets back presses leave instead of returning to
     * home; the method is protected so a subclass can widen that test.
     */
    protected boolean isLastFragment(Fragment lastFragment) {
        return lastFragment instanceof WMBaseHomeFragment;
    }

    private boolean isBackPressConsumed(List<Fragment> fragments) {
        boolean consumed = false;
        for (Fragment item : fragments) {
            if (isBackFragment(item)) {
                OnFragmentBackOnScreen soBaseFragment = (OnFragmentBackOnScreen) item;
                consumed = soBaseFragment.onBackPressed();
            }
            if (item instanceof AudioFragment)
                ((AudioFragment) item).stopAudio();
        }
        return consumed;
    }

    /**
     * Only the most recently added listener in backPressedListeners is asked; with no listeners
     * the press is not consumed.
     */
    private boolean isBackPressConsumed() {
        if (backPressedListeners.size() == 0)
            return false;
        Log.d("consumeBack", backPressedListeners.getLast().getClass().getSimpleName());
        return backPressedListeners.getLast().onBackPressed();
    }

    /**
     * The support FragmentManager can return null from getFragments, hence the guard before
     * iterating.
     */
    private void stopAudio(FragmentManager fm) {
        if (fm.getFragments() != null)
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof AudioFragment)
                    ((AudioFragment) fragment).stopAudio();
            }
    }

    /**
     * The entry is popped immediately so that getFragments already reflects the new state. Each
     * back-aware fragment is then told whether it is now the newest back listener. The position
     * counter only feeds the log line. The method returns true whenever any entry existed.
     */
    private boolean isBackOnScreenConsumed(FragmentManager fm) {
        int stackCount = fm.getBackStackEntryCount();
        if (stackCount > 0) {
            fm.popBackStackImmediate();
            int position = 0;
            for (Fragment fragment : fm.getFragments()) {
                if (fragment instanceof OnFragmentBackOnScreen) {
                    OnFragmentBackOnScreen soBaseFragment = (OnFragmentBackOnScreen) fragment;
                    if (soBaseFragment.isBackFragment()) {
                        soBaseFragment.onBackStackChanged(backPressedListeners.getLast().equals(soBaseFragment));
                        Log.d("backstack", position + "/" + stackCount + ", " + backPressedListeners.getLast().getClass().getSimpleName() + " " + fragment.getClass().getSimpleName() + " " + backPressedListeners.getLast().equals(soBaseFragment));
                        position++;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * WMListElementWebMixedFragment is excluded even when it implements OnFragmentBackOnScreen.
     */
    public static boolean isBackFragment(Fragment fragment) {
        return fragment instanceof OnFragmentBackOnScreen && !(fragment instanceof WMListElementWebMixedFragment);
    }


    /**
     * Clears the static marker cache in MarkerHelper.Objects before the default low-memory
     * handling runs.
     */
    @Override
    public void onLowMemory() {
        Log.d("lowMemory", "called");
        MarkerHelper.Objects.clear();
        super.onLowMemory();
    }

    /**
     * Any click delivered to this listener acts as a back press and runs the full chain in
     * onBackPressed.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
