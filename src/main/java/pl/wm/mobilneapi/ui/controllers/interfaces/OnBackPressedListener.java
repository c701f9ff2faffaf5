package pl.wm.mobilneapi.ui.controllers.interfaces;

/**
 * Receives the activity's back press. Returns true when the press was consumed.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
