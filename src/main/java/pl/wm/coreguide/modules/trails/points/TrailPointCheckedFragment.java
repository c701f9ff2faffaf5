/*
 * Base fragment that slides a panel, found in the activity by the id that restaurantsContainer
 * returns, down into view or up out of it, and keeps isShown in step. Once layout gives the panel
 * a height, it is first parked above its parent. After that, toggle, the back button and list
 * clicks move it and switch the drawer toolbar icon between X and arrow, with the arrow set only
 * when the back stack is empty.
 */
package pl.wm.coreguide.modules.trails.points;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import pl.wm.coreguide.fragments.SODrawerBaseFragment;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.coreguide.modules.trails.list.ISOTrails;
import pl.wm.database.trails_points;

public abstract class TrailPointCheckedFragment extends SODrawerBaseFragment implements ISOTrails.ISOTrailsPointsListDelegate {
  private boolean isShown = false;

  private View getAnimatedView() {
    return getActivity().findViewById(restaurantsContainer());
  }

  public void show() {
    View view = getAnimatedView();
    if (view != null) {
      // A y of 0 puts the panel's top at its parent's top; hiding moves it up by its own height so
      // it sits fully above.
      view.animate().y(0f).setDuration(500).start();
    }
    isShown = true;
  }

  public void hide() {
    View view = getAnimatedView();
    if (view != null) {
      view.animate().y(-view.getHeight()).setDuration(500).start();
    }
    isShown = false;
  }

  public void toggle() {
    if (isShown) {
      hide();
      if (SOHelper.getBackStackCount(getActivity()) == 0) {
        DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
      }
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
        // The height is only known after layout, so the first hide waits for it, and the listener
        // removes itself so it runs once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            view.animate().y(-view.getHeight()).setDuration(0).start();
            SOHelper.removeOnGlobalLayoutListener(view, this);
            onGlobalLayoutDone();
          }
        });
      }
    }
  }

  /**
   * Empty hook that runs after that first layout.
   */
  public void onGlobalLayoutDone() {

  }

  @Override
  public boolean onBackPressed() {
    if (isShown) {
      toggle();
      return true;
    }
    return false;
  }

  @Override
  public void onAllTrailsClicked() {
    toggle();
  }

  @Override
  public void onTrailPointClicked(trails_points trail) {
    hide();
    if (SOHelper.getBackStackCount(getActivity()) == 0) {
      DrawerManager.getInstance().displayToolbarMode(DrawerManager.ToolbarMode.ARROW);
    }
  }

  protected abstract int restaurantsContainer();

  protected abstract boolean shouldAllRestaurants();
}
