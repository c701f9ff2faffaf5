/*
 * Builds the home screen: a grid or list of main menu buttons, an auto-scrolling slider of menu
 * pages with a dot indicator, and a footer row of menu shortcuts. setupViews does the work: it
 * fills the button adapter, sizes the slider to a fraction of the usable screen height, builds the
 * slider pages and footer items, then posts a pass that runs after layout to cap the footer height
 * and resize the menu area. Auto-scroll starts in setupViews and onResume and stops in onPause,
 * with isAutoScrolling tracking its state. The slider page is kept in a static field across pause
 * and rebuild.
 */
package pl.wm.coreguide.modules.home;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.database.menus;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.ui.views.ExpandedHeaderGridView;

public class WMHomeFragment extends WMBaseHomeFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public final static String TAG = "WMHomeFragment";
    /**
     * Delay between automatic slider page changes, passed to setInterval, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    protected LinearLayout footerMenuLayout;
    protected AutoScrollViewPager sliderMenuPager;
    protected CircleIndicator sliderIndicator;
    protected ScrollView listParent;
    protected HomeButtonsAdapter<menus> listAdapter;
    protected ExpandedHeaderGridView mainMenuList;
    protected RelativeLayout menuParent;
    private MenusPagerAdapter<menus> sliderAdapter;
    /**
     * True while auto-scroll runs. It lets onResume skip a second startAutoScroll when setupViews
     * already started one, and the subclass toggle updates it too.
     */
    protected boolean isAutoScrolling;
    /**
     * Static, so one saved page is shared by all instances and survives the fragment being
     * recreated. It is written in onPause and restored in setupViews only while it is still in
     * range.
     */
    private static int index; //slider position

    /**
     * The title and subtitle go under this class's TITLE and SUBTITLE keys, which are the keys
     * onCreate reads back.
     */
    public static WMHomeFragment newInstance(String title, String subtitle) {
        final WMHomeFragment fragment = new WMHomeFragment();
        final Bundle bundle = new Bundle(2);
        bundle.putString(WMHomeFragment.TITLE, title);
        bundle.putString(WMHomeFragment.SUBTITLE, subtitle);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The keys are built from TAG, so they read as "WMHomeFragment.TITLE" and
     * "WMHomeFragment.SUBTITLE".
     */
    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments fill title and subtitle only while they are still null, so a value that is
            // already set wins.
            if (title == null) {
                title = getArguments().getString(TITLE, null);
            }
            if (subtitle == null) {
                subtitle = getArguments().getString(SUBTITLE, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setupViews may already have started auto-scroll. The flag stops it from being started
        // twice.
        if(!isAutoScrolling){
            sliderMenuPager.startAutoScroll();
            isAutoScrolling = true;
        }

        SOAnalyticsHelper.sendScreenName(getActivity(), "Home");
    }

    @Override
    protected void bind(View view) {
        mainMenuList = (ExpandedHeaderGridView) view.findViewById(R.id.list);
        sliderMenuPager = (AutoScrollViewPager) view.findViewById(R.id.slider);
        sliderIndicator = (CircleIndicator) view.findViewById(R.id.sliderIndicator);
        footerMenuLayout = (LinearLayout)view.findViewById(R.id.bottom_menu);
        menuParent = (RelativeLayout) view.findViewById(R.id.menuParent);
        listParent = (ScrollView) view.findViewById(R.id.scrollview);
    }

    @Override
    public void refreshList() {
        setupViews();
    }

    @Override
    protected void setupAdapter() {
        int columns = getColumnCount();
        listAdapter = getHomeButtonsAdapter(columns);
        listAdapter.setData(getMainMenu());
        mainMenuList.setAdapter(listAdapter);
        mainMenuList.setNumColumns(columns);
        mainMenuList.setOnItemClickListener(this);
    }

    protected int getColumnCount() {
        return MObjects.getHomeColumnsCount();
    }

    /**
     * More than one column gives GRID. One column or fewer gives LIST.
     */
    protected HomeButtonsAdapter<menus> getHomeButtonsAdapter(int colums) {
        return new HomeButtonsAdapter<menus>(getActivity(), colums > 1 ? HomeButtonsAdapter.Type.GRID : HomeButtonsAdapter.Type.LIST);
    }

    /**
     * Fraction of the usable height given to the slider. For example, with 1680 px usable, 0.4
     * gives a 672 px slider.
     */
    protected float getSliderScreenHeight() {
        return 0.4f;
    }

    @Override
    protected void setupViews() {
        Log.d("setupViews", "home");
        setupAdapter();
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        // Usable height is the display height minus the status bar and toolbar. For example, 1920
        // − 72 − 168 = 1680. The posted layout pass below captures it.
        final float screenheight = size.y - getStatusBarHeight() - getToolbarHeight();


        ViewGroup.LayoutParams p = sliderMenuPager.getLayoutParams();
        p.height = (int) (getSliderScreenHeight()*screenheight);
        sliderMenuPager.setLayoutParams(p);



        // A new adapter is built on every call, so refreshList rebuilds the slider pages from the
        // current getSliderMenu data.
        sliderAdapter = new MenusPagerAdapter<menus>(getChildFragmentManager(), (BaseActivity) getActivity());
        sliderAdapter.setData(getSliderMenu());
        sliderMenuPager.setAdapter(sliderAdapter);
        // With no pages the slider is INVISIBLE, not GONE, so it still reserves its computed
        // height.
        if (sliderAdapter.getCount() > 0) {
            sliderMenuPager.setInterval(INTERVAL);
            sliderMenuPager.setSlideBorderMode(2);
            sliderMenuPager.startAutoScroll();
            isAutoScrolling = true;
            sliderMenuPager.setVisibility(View.VISIBLE);
        } else {
            sliderMenuPager.setVisibility(View.INVISIBLE);
        }
        // The indicator is shown only for two or more pages, since one dot carries no information.
        if (sliderAdapter.getCount() > 1) {
            sliderIndicator.setViewPager(sliderMenuPager);
            sliderIndicator.setVisibility(View.VISIBLE);
        } else {
            sliderIndicator.setVisibility(View.GONE);
        }
        // The saved page is restored only if it still exists. For example, index 3 with 3 pages
        // (0–2) is skipped and the pager stays on its first page.
        if(index<sliderAdapter.getCount()){
            sliderMenuPager.setCurrentItem(index);
        }

        // Both rules are cleared (value 0) before one is added. Otherwise repeated setupViews
        // calls would leave both centering and bottom alignment set. The list is centered when the
        // slider has pages and bottom-aligned when it has none.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)mainMenuList.getLayoutParams();
        rp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        rp.addRule(sliderAdapter.getCount() > 0 ? RelativeLayout.CENTER_IN_PARENT : RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainMenuList.setLayoutParams(rp);

        fillFooterLayout(getFooterMenu());

        // Posting defers the work until the footer has been laid out, so getHeight reports its
        // real measured height.
        footerMenuLayout.post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the fragment is detached, and getResources would then
                // fail.
                if(!isAdded()) return;

                // The footer is capped at one item plus its two margins. For example, 48 + 2·8 =
                // 64 px, so a taller measured footer is cut to 64.
                float maxFooterHeight = getResources().getDimension(R.dimen.home_footer_item_size) + 2 * getResources().getDimension(R.dimen.home_footer_item_margin);
                ViewGroup.LayoutParams p = footerMenuLayout.getLayoutParams();
                p.height = Math.min((int) maxFooterHeight, footerMenuLayout.getHeight());
                footerMenuLayout.setLayoutParams(p);

                float listHeight = mainMenuList.getLayoutParams().height;
                float sliderHeight = sliderMenuPager.getLayoutParams().height;
                float footerHeight = footerMenuLayout.getLayoutParams().height;

                float allHeight = listHeight + sliderHeight + footerHeight;
                // Space left for the menu between slider and footer. For example, 1680 − 64 − 672
                // = 944.
                float menuHeight = screenheight - footerHeight - sliderHeight;
                Log.d("setupviews1", allHeight + " " + screenheight + " " + sliderHeight + " " + listHeight + " " + footerHeight+" "+menuHeight);

                // When everything together is taller than the usable height, the list's vertical
                // padding is replaced by the smaller spacing value. For example, padding 24 and
                // spacing 8 save 2·(24 − 8) = 32 px. The scroll view then returns to the top.
                if (allHeight > screenheight) { // resize padding
                    float padding = getResources().getDimension(R.dimen.home_list_vertical_padding);
                    float spacing = getResources().getDimension(R.dimen.home_list_spacing);
                    float smallPadding = getResources().getDimension(R.dimen.home_list_horizontal_padding);
                    float toReduce = 2 * (padding-spacing);
                    if(toReduce > 0 ){
                        mainMenuList.setPadding((int) smallPadding, (int) spacing, (int) smallPadding, (int) spacing);
                        listHeight = listHeight-toReduce;
                    }
                    listParent.scrollTo(0,0);
                }

                // A list shorter than the free space gets its parent stretched to menuHeight, so
                // the menu area fills the gap between slider and footer.
                if (listHeight < menuHeight) {
                    p = menuParent.getLayoutParams();
                    p.height = (int)menuHeight;
                    listHeight = menuHeight;
                    menuParent.setLayoutParams(p);
                }
                Log.d("setupviews2", allHeight + " " + screenheight + " " + sliderHeight + " " + listHeight + " " + footerHeight+" "+menuHeight);
            }
        });
    }

    /**
     * Rebuilds the footer from scratch: one row per menu, each with the same weight so the rows
     * share the footer equally. The menu id goes on the clickable view as a tag, which onClick
     * reads back.
     */
    private void fillFooterLayout(List<menus> list){
        DisplayImageOptions options = SOImageConfiguration.memCache(R.color.transparent);

        footerMenuLayout.removeAllViews();
        // The height is reset to WRAP_CONTENT so the posted pass in setupViews measures the
        // natural height before capping it.
        ViewGroup.LayoutParams p = footerMenuLayout.getLayoutParams();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        footerMenuLayout.setLayoutParams(p);

        for(menus single : list){
            LinearLayout row = new LinearLayout(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            row.setLayoutParams(lp);
            row.setGravity(Gravity.CENTER);
            // Inflating with row as root attaches the layout to row and returns row, so the
            // lookups below search inside this item. showFooterText chooses the text or icon-only
            // layout.
            View child = getActivity().getLayoutInflater().inflate(showFooterText() ? R.layout.row_home_footer_item : R.layout.row_home_footer_icon_item, row);
            View parent = child.findViewById(R.id.parent);
            parent.setTag(single.getId());
            parent.setOnClickListener(this);

            ImageView image = (ImageView) child.findViewById(R.id.image);
            if(showFooterIcon()){
                // Menus with an image load it from its URL. The others get the themed button
                // background.
                if(single.hasImage()){
                    ImageLoader.getInstance().displayImage(single.getImageUrl(), image, options);
                }else{
                    image.setBackgroundResource(R.drawable.button_app_theme);
                }
                image.setVisibility(View.VISIBLE);
            }else{
                image.setVisibility(View.GONE);
            }
            if(showFooterText()){
                TextView title = (TextView) child.findViewById(R.id.title);
                title.setText(single.getName());
            }
            footerMenuLayout.addView(row);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sliderMenuPager.stopAutoScroll();
        isAutoScrolling = false;
        // Saves the current page into the static index so the next setupViews can restore it.
        index = sliderMenuPager.getCurrentItem();
    }

    @Override
    public void onDestroyView() {
        sliderMenuPager.removeAllViews();
        sliderAdapter.removePages();
        sliderMenuPager.setAdapter(null);
        sliderMenuPager.setAdapter(sliderAdapter);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SOAnalyticsHelper.sendEvent(getActivity(), "mainscreen_action_select");
        // Header rows take numColumns positions each. For example, 1 header with 3 columns turns
        // tap 4 into item 1. A negative result is a header tap and is ignored.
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
    public void onClick(View view) {
        SOAnalyticsHelper.sendEvent(getActivity(), "mainscreen_action_select");
        // The tag holds the menu id set in fillFooterLayout. Ids with no matching menu are
        // ignored.
        menus object = CustomMObjects.getMenu((Long)view.getTag());
        if (object != null && getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(object);
        }
    }
}
