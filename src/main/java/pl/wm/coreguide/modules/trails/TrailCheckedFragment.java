/*
 * Base drawer fragment that hosts a trails list in a container and slides that container down into
 * view or up out of sight. onActivityCreated moves the container off screen after its first
 * layout; show and hide then animate its y over 500 ms, and isShown records which state was last
 * requested. toggle also switches the toolbar mode, a back press closes an open list, and the
 * list's callbacks close it again. Subclasses supply the container id and whether the list shows
 * all trails.
 */
package pl.wm.coreguide.modules.trails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.trails.list.ISOTrails;
import pl.wm.coreguide.modules.trails.list.SOTrailsFragment;
import pl.wm.database.trails;

public abstract class TrailCheckedFragment extends SODrawerBaseFragment implements ISOTrails.ISOTrailsListDelegate {

	protected boolean isShown = false;

	private SOTrailsFragment restaurantsFragment;

	protected abstract boolean shouldAllRestaurants();

	protected abstract int restaurantsContainer();

	private SOTrailsFragment getTrailsFragment() {
		if (restaurantsFragment == null) {
			// The list receives the negation of shouldAllRestaurants, and the instance is cached
			// so later replace calls reuse it.
			restaurantsFragment = SOTrailsFragment.newInstance(!shouldAllRestaurants());
		}
		return restaurantsFragment;
	}

	private View getAnimatedView() {
		// Searches the whole activity hierarchy and returns null when no view has that id, which
		// every caller checks.
		return getActivity().findViewById(restaurantsContainer());
	}

	private void attachIfNeed() {
		FragmentManager fm = getChildFragmentManager();
		Fragment soRestaurantsFragment = fm.findFragmentByTag("SOTrailsFragment");
		// Replaces the list when it is absent or not visible; isShown is reset because the fresh
		// list has not been slid in yet.
		if (soRestaurantsFragment == null || !soRestaurantsFragment.isVisible()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(restaurantsContainer(), getTrailsFragment(), "SOTrailsFragment");
			ft.commit();
			isShown = false;
		}
	}

	public void show() {
		attachIfNeed();
		View view = getAnimatedView();
		if (view != null) {
			view.animate().y(0).setDuration(500).start();
		}
		isShown = true;
	} 

	public void hide() {
		attachIfNeed();
		View view = getAnimatedView();
		if (view != null) {
			// Moving y to minus the height puts the bottom edge at the top of the parent, e.g. a
			// 400 px container ends at y = -400.
			view.animate().y(-view.getHeight()).setDuration(500).start();
		}
		isShown = false;
	}

	public void toggle() {
		if (isShown) {
			hide();
			// The toolbar returns to the subclass's mode only when the back stack is empty;
			// otherwise its current mode is left as is.
			if (SOHelper.getBackStackCount(getActivity()) == 0)
				DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
		} else {
			show();
			DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.X);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View view = getAnimatedView();
		if (view != null) {
			ViewTreeObserver vto = view.getViewTreeObserver();
			if (vto != null) {
				// move the container out of sight once its height is known
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Duration 0 jumps straight to the hidden position; the listener removes
						// itself so this runs once, then subclasses can react in
						// onGlobalLayoutDone.
						view.animate().y(-view.getHeight()).setDuration(0).start();
						SOHelper.removeOnGlobalLayoutListener(view, this);
						onGlobalLayoutDone();
					}
				});
			}
		}
	}

	public void onGlobalLayoutDone() {
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// Back is consumed only while the list is open, by closing it; otherwise false lets the
		// caller handle it.
		if (isShown) {
			toggle();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onAllTrailsClicked() {
		toggle();
	}

	@Override
	public void onTrailClicked(trails trail) {
		// Closes the list; the arrow toolbar mode is shown only when no back stack entry remains.
		hide();
		if (SOHelper.getBackStackCount(getActivity()) == 0)
			DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
	}

}
