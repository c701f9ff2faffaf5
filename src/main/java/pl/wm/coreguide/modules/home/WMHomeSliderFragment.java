/*
 * Adds a toolbar action to the home screen that slides the slider up out of view or back down,
 * fading the indicator with it. The action appears only when getSliderMenu has entries.
 * refreshList invalidates the options menu so the action follows changes in slider content.
 * Auto-scroll stops when the slide-out animation ends and restarts when the slide-in ends.
 */
package pl.wm.coreguide.modules.home;

import android.animation.Animator;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import pl.wm.coreguide.R;
import pl.wm.coreguide.helper.SOFont;
import pl.wm.coreguide.helper.SOToolbarMenuHelper;
import pl.wm.coreguide.modules.map.AnimationEndListener;

public class WMHomeSliderFragment extends WMHomeFragment {
    public final static String TAG = "WMHomeSliderFragment";
    /**
     * Item id of the toggle action, matched in onOptionsItemSelected.
     */
    private static final int TOOLBAR_HIDE_SLIDER = 339;
    /**
     * Whether the slider is in view. toggleSlider flips it as soon as the animation starts, not
     * when it ends.
     */
    private boolean sliderShown = true;

    public static WMHomeSliderFragment newInstance(String title, String subtitle) {
        final WMHomeSliderFragment fragment = new WMHomeSliderFragment();
        final Bundle bundle = new Bundle(2);
        bundle.putString(WMHomeSliderFragment.TITLE, title);
        bundle.putString(WMHomeSliderFragment.SUBTITLE, subtitle);
        fragment.setArguments(bundle);
        return fragment;
    }


    public static final String TITLE = TAG + ".TITLE";
    public static final String SUBTITLE = TAG + ".SUBTITLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting in is what makes the framework call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before adding the toggle, so rebuilds do not duplicate
        // it.
        menu.clear();
        if (getSliderMenu().size() > 0)
            SOToolbarMenuHelper.addMenu(
                    menu,
                    getContext(),
                    TOOLBAR_HIDE_SLIDER,
                    R.string.toolbar_action_slider_toggle,
                    SOFont.Icon.sod_restart,
                    isToolbarTransparent()
            );
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        if (item.getItemId() == TOOLBAR_HIDE_SLIDER) {
            toggleSlider();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void toggleSlider() {
        // Moves the pager over 500 ms to y equal to minus its own height, just above its parent's
        // top, or back to 0. The listener gets the new state, because !sliderShown is evaluated
        // before the flip below.
        sliderMenuPager.animate()
                .setDuration(500)
                .y(sliderShown ? -sliderMenuPager.getHeight() : 0)
                .setListener(getAnimationListener(!sliderShown))
                .start();
        sliderIndicator.animate()
                .setDuration(500)
                .alpha(!sliderShown ? 1 : 0)
                .start();
        sliderShown = !sliderShown;
    }

    private AnimationEndListener getAnimationListener(final boolean shown) {
        return new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Auto-scroll follows the slider's final position, so a hidden slider stops
                // paging.
                if (shown) {
                    sliderMenuPager.startAutoScroll();
                    isAutoScrolling = true;
                } else {
                    sliderMenuPager.stopAutoScroll();
                    isAutoScrolling = false;
                }
            }
        };
    }

    @Override
    public void refreshList() {
        super.refreshList();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
