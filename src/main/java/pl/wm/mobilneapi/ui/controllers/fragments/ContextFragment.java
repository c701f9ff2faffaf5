package pl.wm.mobilneapi.ui.controllers.fragments;

import android.support.v4.app.Fragment;

/**
 * Common base of the library's fragments.
 */
public class ContextFragment extends Fragment {
}
