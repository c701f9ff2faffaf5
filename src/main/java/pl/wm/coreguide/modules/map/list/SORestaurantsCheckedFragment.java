/*
 * Base for a drawer fragment that owns a sliding restaurant list, placed in a container chosen by
 * the subclass. The list fragment is created lazily from the current objects and attached as a
 * child. show, hide and toggle slide the container between y 0 and minus its own height over half
 * a second, keeping isShown in step, and refresh the menu and toolbar title when a slide ends. The
 * fragment also acts as the list's delegate: a header tap toggles the list and a restaurant tap
 * hides it. Category changes copy the new objects and push them into the list.
 */
package pl.wm.coreguide.modules.map.list;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOAnalyticsHelper;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.map.AnimationEndListener;
import pl.wm.database.objects;

public abstract class SORestaurantsCheckedFragment extends SODrawerBaseFragment implements ISORestaurants.ISORestaurantsListDelegate {

    private SORestaurantsFragment restaurantsFragment;

    protected boolean isShown = false;
    private List<objects> objectsList = new ArrayList<>();

    private SORestaurantsFragment getRestaurantsFragment() {
        return getRestaurantsFragment(objectsList);
    }

    /**
     * Creates the list fragment on first use only, so the list passed then becomes its starting
     * data; later calls return the same instance and ignore the argument. The header is shown when
     * the subclass returns false from shouldAllRestaurants.
     */
    private SORestaurantsFragment getRestaurantsFragment(List<objects> objectsList) {
        if (restaurantsFragment == null) {
            restaurantsFragment = SORestaurantsFragment.newInstance(!shouldAllRestaurants(), objectsList);
        }
        return restaurantsFragment;
    }

    abstract protected int restaurantsContainer();
    abstract protected boolean shouldAllRestaurants();

    private View getAnimatedView() {
        return getActivity().findViewById(restaurantsContainer());
    }

    /**
     * Replaces the container's content when no list fragment is found under the tag, or the one
     * found is not visible. It marks the list hidden, since a fresh fragment starts out of view,
     * and show or hide then set the final state.
     */
    private void attachIfNeed() {
        FragmentManager fm = getChildFragmentManager();
        Fragment soRestaurantsFragment = fm.findFragmentByTag(SORestaurantsFragment.TAG);
        if (soRestaurantsFragment == null || !soRestaurantsFragment.isVisible()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(restaurantsContainer(), getRestaurantsFragment(), SORestaurantsFragment.TAG);
            ft.commit();
            isShown = false;
        }
    }

    public void show() {
        attachIfNeed();
        View view = getAnimatedView();
        if (view != null) {
            // Slides the container down to the top of its parent, and the end listener refreshes
            // the menu once the 500 ms animation finishes.
            view.animate().y(0).setDuration(500).setListener(getAnimationListener(true)).start();
        }
        isShown = true;
    }

    public void hide() {
        attachIfNeed();
        View view = getAnimatedView();
        if (view != null) {
            // Moves the container up by its own height so it ends just above the visible area; a
            // height of 0 before layout leaves it where it is.
            view.animate().y(-view.getHeight()).setDuration(500).setListener(getAnimationListener(false)).start();
        }
        isShown = false;
    }
    private AnimationEndListener getAnimationListener(final boolean shown) {
        return new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onSliderStop(shown);
            }
        };
    }

    private void onSliderStop(boolean shown) {
        refreshMenu();
    }

    /**
     * invalidateOptionsMenu needs an activity, which is gone after detach; the title is set in
     * either case.
     */
    protected void refreshMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        setToolbarTitle(getTitle(), getSubtitle());
    }

    public void toggle() {
        if (isShown)
        {
            hide();
            // The fragment's own toolbar mode is restored only when the back stack is empty, so a
            // fragment pushed on top keeps its toolbar.
            if (SOHelper.getBackStackCount(getActivity()) == 0) {
                DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
            }
        }
        else
        {
            show();
            // While the list is open the toolbar shows the X mode, and each opening sends one
            // analytics event.
            DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.X);
            SOAnalyticsHelper.sendEvent(getActivity(), "objects_list_open");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getAnimatedView();
        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after the first layout, once the height is known, and jumps the
                        // container up by that height with no animation so the list starts hidden.
                        // The listener is then removed so that later layouts don't hide the list
                        // again.
                        view.animate().y(-view.getHeight()).setDuration(0).start();
                        SOHelper.removeOnGlobalLayoutListener(view, this);
                        onGlobalLayoutDone();
                    }
                });
            }
        }
    }

    /**
     * Hook for subclasses, called once the container has been moved out of view after its first
     * layout.
     */
    public void onGlobalLayoutDone() {

    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the list is open, closing it through toggle so that
        // the toolbar mode is restored too.
        if (isShown) {
            toggle();
            return true;
        }
        return false;
    }


    @Override
    public void onAllRestaurantsClicked() {
        toggle();
    }

    @Override
    public void onRestaurantClicked(objects restaurant) {
        // Hides rather than toggles, so a restaurant tap always closes the list, then restores the
        // toolbar mode when the back stack is empty.
        hide();
        if (SOHelper.getBackStackCount(getActivity()) == 0) {
            displayToolbarMode();
        }
    }

    protected void onCategoryChanged(List<objects> newList) {
        // Copies into this fragment's own list so the caller's list can change afterwards. If the
        // list fragment does not exist yet, it is created here with the new objects' ids in its
        // arguments.
        objectsList.clear();
        objectsList.addAll(newList);
        getRestaurantsFragment(objectsList).refreshAdapter(objectsList);
    }

    protected boolean showsCategories() {
        return getRestaurantsFragment().showsCategories();
    }

    protected void showCategoriesAdapter(boolean show) {
        getRestaurantsFragment().showCategoriesAdapter(show);
    }

    protected void setCategoriesExpanded(boolean expanded) {
        getRestaurantsFragment().setCategoriesExpanded(expanded);
    }
}
