package pl.wm.mobilneapi.ui.views;

import android.content.Context;

/**
 * A divider between list rows; orientation is HORIZONTAL or VERTICAL.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
