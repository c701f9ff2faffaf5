package pl.wm.coreguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The "show" strip of a list row. A tap marks it as opened (activated state, for its
 * background); reset() closes it again when the row is bound to another item.
 */
public class NSShowHideView extends FrameLayout {

    public NSShowHideView(Context context) {
        super(context);
    }

    public NSShowHideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NSShowHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        setActivated(true);
        return super.performClick();
    }

    public void reset() {
        setActivated(false);
    }
}
