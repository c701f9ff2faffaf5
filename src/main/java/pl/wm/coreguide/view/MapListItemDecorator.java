/*
 * Reserves a gap below each row except the last through item offsets, then paints that gap in
 * onDraw. Both methods use the same last-row test, so the space and the line stay in step.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import pl.wm.coreguide.R;

/**
 * A one-pixel line in R.color.listview_divider under every row of a map list but the last.
 */
public class MapListItemDecorator extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Divider thickness in pixels, used both for the offset and for the drawn rectangle.
     */
    private final int height = 1;

    public MapListItemDecorator(Context context) {
        paint.setColor(context.getResources().getColor(R.color.listview_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get the gap and position 4 does not; a view being removed
        // reports -1, which is below the limit, so it keeps its gap.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // The line starts where the row's bottom margin ends and spans the list's width
                // inside its padding.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
