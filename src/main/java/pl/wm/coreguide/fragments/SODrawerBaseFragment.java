/*
 * Base fragment that keeps the activity's toolbar in step with the fragment: when it comes back on
 * screen it sets the status bar color, the title and subtitle, and the burger or arrow icon
 * through DrawerManager. It registers itself as a back-press listener on a BaseActivity in
 * onCreate and unregisters in onDestroy, so the activity holds it only for that span.
 */
package pl.wm.coreguide.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import pl.wm.coreguide.activities.BaseActivity;
import pl.wm.coreguide.helper.SOHelper;
import pl.wm.coreguide.interfaces.DrawerFragmentInterface;
import pl.wm.coreguide.libraries.drawer.DrawerManager;
import pl.wm.mobilneapi.ui.controllers.fragments.BackFragment;

public abstract class SODrawerBaseFragment extends BackFragment implements DrawerFragmentInterface {

    public SODrawerBaseFragment() {

    }

    @Override
    public void onBackOnScreen() {
        setToolbarColor();
        setToolbarTitle(getTitle(), getSubtitle());
        displayToolbarMode();
    }

    @Override
    public void displayToolbarMode() {
        DrawerManager.getInstance().displayToolbarMode(getToolbarMode());
    }

    @Override
    public DrawerManager.ToolbarMode getToolbarMode() {
        Activity activity = getActivity();
        // Gives ARROW when detached; otherwise BURGER only if the host's showBurger() returns
        // true. The cast requires the host to be a BaseActivity.
        return activity != null ? ((BaseActivity)activity).showBurger() ? DrawerManager.ToolbarMode.BURGER : DrawerManager.ToolbarMode.ARROW : DrawerManager.ToolbarMode.ARROW;
    }

    /**
     * Subclasses override this to change both the status bar setup and the styling of the toolbar
     * texts.
     */
    public boolean isToolbarTransparent() {
        return false;
    }

    protected void setToolbarColor() {
        Activity activity = getActivity();
        if (activity != null) {
            ((BaseActivity)activity).setupStatusBarColor(isToolbarTransparent());
        }
    }

    @Override
    public void setToolbarTitle(final String pageTitle, final String pageSubtitle) {
        // Requires the context to be an AppCompatActivity; a null title or subtitle clears that
        // line instead of styling it.
        ActionBar ab = ((AppCompatActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            if (pageTitle == null) {
                ab.setTitle(null);
            } else {
                ab.setTitle(SOHelper.actionBarText(getContext(), pageTitle, isToolbarTransparent(), true));
            }
            if (pageSubtitle == null) {
                ab.setSubtitle(null);
            } else {
                ab.setSubtitle(SOHelper.actionBarText(getContext(), pageSubtitle, isToolbarTransparent(), false));
            }
        }
    }

    @Override
    public void registerBackPressListener() {
        // Hosts other than BaseActivity are ignored, so the fragment then receives no back
        // presses.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBackPressListener();
    }

    @Override
    public void onDestroy() {
        unregisterBackPressListener();
        super.onDestroy();
    }
}
