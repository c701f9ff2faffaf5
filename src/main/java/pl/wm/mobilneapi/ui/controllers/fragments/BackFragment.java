package pl.wm.mobilneapi.ui.controllers.fragments;

import android.os.Bundle;
import android.view.View;

import pl.wm.mobilneapi.ui.controllers.interfaces.OnFragmentBackOnScreen;

/**
 * A fragment that is refreshed whenever it is shown again. Subclasses register themselves with
 * the activity's back-press listeners; this class does not.
 */
public abstract class BackFragment extends ContextFragment implements OnFragmentBackOnScreen {

    @Override
    public abstract void onBackOnScreen();

    @Override
    public boolean isBackFragment() {
        return true;
    }

    @Override
    public void onBackStackChanged(boolean isOnTop) {
        if (isOnTop) {
            onBackOnScreen();
        }
    }

    /**
     * False lets the activity handle the press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBackOnScreen();
    }
}
