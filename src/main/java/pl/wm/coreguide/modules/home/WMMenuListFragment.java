/*
 * Shows the submenu entries of one parent menu as a grid or list, under a header view sized to
 * half the screen height below the status bar. Arguments carry the title, subtitle and parent menu
 * id. onCreate reads them, and onCreateView inflates the layout, binds the views and fills the
 * list. Taps go to BaseActivity.clickMain after skipping header cells. A back press clears
 * MainActivity.isSubmenuListAdded before the default handling.
 */
package pl.wm.coreguide.modules.home;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.activities.MainActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.database.menus;
import pl.wm.mobilneapi.ui.views.ExpandedHeaderGridView;

public class WMMenuListFragment extends SODrawerBaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "WMMenuListFragment";
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";
    public static final String MENU_ID = TAG + ".MENU_ID";
    /**
     * Fraction of the height given to the header. For example, (1920 − 72) × 0.5 = 924 px.
     */
    private static final float SLIDER_SIZE = 0.5f;

    protected View headerView;
    protected ExpandedHeaderGridView mainMenuList;
    private HomeButtonsAdapter<menus> listAdapter;
    /**
     * Long.MIN_VALUE when no id was passed in the arguments.
     */
    private long menuId;
    private String title;
    private String subtitle;

    public static WMMenuListFragment newInstance(String title, String subtitle, long id) {
        final WMMenuListFragment fragment = new WMMenuListFragment();
        final Bundle bundle = new Bundle(3);
        bundle.putString(WMMenuListFragment.TITLE, title);
        bundle.putString(WMMenuListFragment.SUBTITLE, subtitle);
        bundle.putLong(WMMenuListFragment.MENU_ID, id);
        fragment.setArguments(bundle);
        return fragment;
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
        if (getArguments() != null) {
            title = getArguments().getString(TITLE, null);
            subtitle = getArguments().getString(SUBTITLE, null);
            menuId = getArguments().getLong(MENU_ID, Long.MIN_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_wm_menus_list, container, false);
        bind(view);
        setupViews();
        return view;
    }

    private void bind(View view) {
        headerView = view.findViewById(R.id.view_header);
        mainMenuList = (ExpandedHeaderGridView) view.findViewById(R.id.list);
    }

    private void setupViews() {
        int columns = CustomMObjects.getHomeColumnsCount();
        // More than one column gives a GRID adapter, otherwise a LIST adapter. The same count sets
        // the grid's columns.
        listAdapter = new HomeButtonsAdapter<menus>(getActivity(), columns > 1 ? HomeButtonsAdapter.Type.GRID : HomeButtonsAdapter.Type.LIST);
        listAdapter.setData(getMainMenu());
        mainMenuList.setAdapter(listAdapter);
        mainMenuList.setNumColumns(columns);
        mainMenuList.setOnItemClickListener(this);

        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Unlike the home screen, only the status bar is subtracted here, not the toolbar.
        final int screenheight = size.y - getStatusBarHeight();
        ViewGroup.LayoutParams p = headerView.getLayoutParams();
        p.height = (int) (screenheight * SLIDER_SIZE);

        headerView.setLayoutParams(p);
    }

    /**
     * Looks up the platform status bar dimension by name. getIdentifier returns 0 when it is not
     * found, and the height is then 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private List<menus> getMainMenu() {
        // Loads the submenus of menuId, the parent id from the arguments.
        return CustomMObjects.getAllSubMenus(getContext(), menuId, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SOAnalyticsHelper.sendEvent(getActivity(), "mainscreen_action_select");
        // Header rows take numColumns positions each. For example, with 2 columns and 1 header,
        // tap 2 becomes item 0. Header taps come out negative and are ignored.
        final int position = i - (mainMenuList.getHeaderViewCount() * mainMenuList.getNumColumns());
        if (getActivity() != null && position >= 0) {
            if (!(getActivity() instanceof BaseActivity)) {
                Log.e(TAG, getActivity().getClass().getSimpleName() + " must implement BaseActivity");
            } else {
                ((BaseActivity) getActivity()).clickMain(listAdapter.getItem(position));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Resets the shared flag in MainActivity before the base class handles the back press.
        MainActivity.isSubmenuListAdded = false;
        return super.onBackPressed();
    }
}
