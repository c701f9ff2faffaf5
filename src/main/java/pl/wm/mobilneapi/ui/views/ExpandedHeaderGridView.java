package pl.wm.mobilneapi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of its rows, so it can sit inside a scroll view.
 */
public class ExpandedHeaderGridView extends GridView {
    public ExpandedHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Header rows come before the items, each taking getNumColumns() cells. None are added.
     */
    public int getHeaderViewCount() {
        return 0;
    }
}
