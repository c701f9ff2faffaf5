package pl.wm.mobilneapi.ui.controllers.interfaces;

/**
 * A fragment that is told when it is on top of the back stack again.
 */
public interface OnFragmentBackOnScreen extends OnBackPressedListener {
    void onBackOnScreen();

    boolean isBackFragment();

    void onBackStackChanged(boolean isOnTop);
}
