package pl.wm.mobilneapi.ui.controllers.interfaces;

import android.view.View;

/**
 * Click on a list row: its position, its item and the clicked view.
 */
public interface OnViewHolderClicked<T> {
    void onItemClicked(int position, T item, View view);
}
