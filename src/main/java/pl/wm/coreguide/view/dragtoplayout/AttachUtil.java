package pl.wm.coreguide.view.dragtoplayout;

import android.widget.ScrollView;

/**
 * Tells whether scrolling content sits at its top, so a DragTopLayout may take the drag.
 */
public class AttachUtil {

    public static boolean isScrollViewAttach(ScrollView scrollView) {
        return scrollView != null && scrollView.getScrollY() == 0;
    }
}
