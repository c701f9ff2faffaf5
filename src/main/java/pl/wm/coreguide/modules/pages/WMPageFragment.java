/*
 * Shows one database page inside a web view, with an optional row of buttons below it that pass
 * clicks to the host activity's menu handling. onCreate reads the title, subtitle and page id from
 * the arguments built by newInstance, and it loads the page before the parent's onCreate runs.
 * onCreateView then binds the views and builds the buttons from that loaded page, so content() and
 * setupPage() rely on onCreate having run first. The toolbar title, burger mode and back-press
 * registration follow the lifecycle: the listener is registered in onStart and removed in onStop.
 * Stream links open in a Custom Tab, and the activity's own stream view is used when no activity
 * can handle the tab.
 */
package pl.wm.coreguide.modules.pages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import pl.wm.coreguide.R;
import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.data.CustomMObjects;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.helper.SOImageConfiguration;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.home.MenuClickListener;
import pl.wm.database.buttons;
import pl.wm.database.pages;
import pl.wm.mobilneapi.dao.MenuAction;
import pl.wm.mobilneapi.ui.controllers.web.AbstractWebFragment;

/**
 * Wyświetla stronę z bazy danych.
 */
@SuppressWarnings("WeakerAccess")
public class WMPageFragment extends AbstractWebFragment implements
        DrawerFragmentInterface, MenuClickListener {

    /**
     * Also the prefix of the three argument keys below, so changing it changes the bundle keys.
     */
    public static final String TAG = "SOPageFragment";

    private static final String TITLE = TAG + ".TITLE";

    private static final String SUBTITLE = TAG + ".SUBTITLE";

    private static final String PAGE = TAG + ".PAGE";

    private String title;

    private String subtitle;

    private long pageId;

    private pages page;

    private WebView webView;

    private LinearLayout buttonsLayout;

    /**
     * Tworzy nową instancję fragmentu do wyświetlania strony.
     *
     * @param title Tytuł, może być null.
     * @param subtitle Podtytuł, może być null.
     * @param pageId Identyfikator strony.
     * @return Fragment do wyświetlenia strony
     */
    public static WMPageFragment newInstance(String title, String subtitle, long pageId) {
        // The values go into an argument Bundle, not the constructor, so the framework can
        // recreate the fragment with the same title, subtitle and page id.
        WMPageFragment result = new WMPageFragment();
        Bundle args = new Bundle(3);
        args.putString(TITLE, title);
        args.putString(SUBTITLE, subtitle);
        args.putLong(PAGE, pageId);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onBackOnScreen() {
        // Reapplies this fragment's title and toolbar mode when it is visible again, because the
        // action bar belongs to the activity and is shared with other screens.
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        return DrawerManager.ToolbarMode.BURGER;
    }

    @Override
    public void setToolbarTitle(String title, String subtitle) {
        // The cast requires the context to be an AppCompatActivity. A null title or subtitle
        // clears that line. Otherwise the text goes through SOHelper.actionBarText, with the last
        // flag true for the title and false for the subtitle.
        ActionBar ab = ((AppCompatActivity)getContext()).getSupportActionBar();
        if(ab != null) {
            if(title == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), title, false, true));
            }
            if(subtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), subtitle, false, false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // Only a BaseActivity can hold back-press listeners; any other host is skipped.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.registerBackPressListener(this);
        }
    }

    @Override
    public void unregisterBackPressListener() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.unregisterBackPressListener(this);
        }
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
        // With no arguments, title and subtitle stay null and pageId stays 0. A bundle without the
        // PAGE key gives -1.
        if (getArguments() != null) {
            this.title = getArguments().getString(TITLE, null);
            this.subtitle = getArguments().getString(SUBTITLE, null);
            this.pageId = getArguments().getLong(PAGE, -1);
        }
        // The page is fetched before super.onCreate, so it is already set when the parent's
        // onCreate runs. content() and setupPage() use it without a null check.
        this.page = CustomMObjects.getPage(pageId);

        super.onCreate(savedInstanceState);

        SOAnalyticsHelper.sendEvent(getActivity(), "page_open");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wm_page, container, false);

        // bind must run before setupPage, which uses webView and buttonsLayout.
        bind(view);
        setupPage();

        return view;
    }

    private void bind(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons_layout);
    }

    @Override
    protected WebView webView() {
        return webView;
    }

    @Override
    protected String content() {
        return page.getContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        SOAnalyticsHelper.sendScreenName(getActivity(), "Page");
    }

    private void setupPage() {
        // The HTML is stripped and trimmed only to test for visible text. For example, content
        // "<p> </p>" becomes an empty string, so the web view is set to GONE and takes no space.
        String content = Html.fromHtml(content()).toString().trim();
        webView().setVisibility(!content.isEmpty() ? View.VISIBLE : View.GONE);

        // When there are no buttons, or reading them throws SQLiteException, the button area is
        // hidden.
        if(!hasPagesButtons()) {
            buttonsLayout.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            DisplayImageOptions imageOptions = SOImageConfiguration.memCache(R.color.transparent);
            // Buttons are added in the order getSortedButtons returns, and null entries are
            // skipped. The row and its text view get the same handler, so both call onMenuClicked
            // with that button.
            for(final buttons button : page.getSortedButtons()) {
                if(button != null) {
                    // Inflated without a parent; the addView call at the end of the loop attaches
                    // it.
                    View parentView = inflater.inflate(R.layout.row_page_button, null);
                    parentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    TextView buttonView = (TextView) parentView.findViewById(R.id.button);
                    buttonView.setText(button.getName());
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuClicked(button);
                        }
                    });
                    ImageView iconView = (ImageView) parentView.findViewById(R.id.icon);
                    // The icon loads only when the button has an image; otherwise the icon view is
                    // left as inflated.
                    if (button.hasImage()) {
                        ImageLoader.getInstance().displayImage(button.getImageUrl(), iconView, imageOptions);
                    }

                    buttonsLayout.addView(parentView);
                }
            }
        }
    }

    /**
     * An SQLiteException while reading the page's button list counts as having no buttons, so a
     * database error hides the buttons instead of stopping view creation.
     */
    private boolean hasPagesButtons() {
        boolean result;
        try {
            result = !page.getPages_buttonsList().isEmpty();
        } catch (SQLiteException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so back presses reach this fragment only while it
        // is started.
        registerBackPressListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBackPressListener();
    }

    @Override
    public void onClickedStreamUrl(String url) {
        // Does nothing once detached. The tab uses the toolbar colour and fast fade animations. If
        // launchUrl throws ActivityNotFoundException, the host, cast to BaseActivity, shows the
        // URL in its own stream view under this page's title.
        Activity activity = getActivity();
        if(activity != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(getResources().getColor(R.color.toolbar_color));
            builder.setStartAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);
            builder.setExitAnimations(activity, R.anim.faster_fade_in, R.anim.faster_fade_out);

            CustomTabsIntent customTabsIntent = builder.build();
            try {
                customTabsIntent.launchUrl(activity, Uri.parse(url));
            } catch (ActivityNotFoundException e) {
                ((BaseActivity) activity).setupStreamView(title, url);
            }
        }
    }

    @Override
    public void onMenuClicked(MenuAction menu) {
        // Button actions go to the host BaseActivity, which does the navigation; clicks that
        // arrive after detach are dropped.
        if(getActivity() != null) {
            ((BaseActivity) getActivity()).onMenuClicked(menu);
        }
    }
}
