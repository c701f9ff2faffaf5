/*
 * Draws a bubble and a narrow handle side by side and keeps them in step with an attached
 * RecyclerView in both directions. scrollListener maps the list's scroll offset onto this view's
 * height and moves the handle. A drag starting at or right of the handle marks the handle
 * selected, moves it with the finger and scrolls the list to the matching row. The selected state
 * also mutes scrollListener while the drag lasts. height comes from onSizeChanged, so neither
 * mapping works before the first layout.
 */
package pl.wm.coreguide.modules.allusers;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wm.coreguide.R;

/**
 * A scroll handle beside a RecyclerView. Dragging it scrolls the list to the same share of its
 * length and shows a bubble with the text the adapter (a BubbleTextGetter) gives for that row;
 * scrolling the list moves the handle.
 */
public class FastScroller extends LinearLayout {
    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 40;

    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private int height;

    /**
     * Example: offset 500, scroll range 3000 and extent 1000 give range 2000, so the handle
     * centres on a quarter of the height. A list that fits the screen has range 0 and puts the
     * handle at the top.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Skipped during a drag, so the list's scroll in answer to setRecyclerViewPosition
            // does not pull the handle away from the finger.
            if (!handle.isSelected()) {
                int offset = rv.computeVerticalScrollOffset();
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setPosition(range > 0 ? height * (float) offset / range : 0);
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        bubble.setMinWidth(dp(48));
        bubble.setMinHeight(dp(48));
        // INVISIBLE, not GONE, so the bubble keeps its width in the row and the handle's x does
        // not shift when the bubble is shown.
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handle = new View(context);
        handle.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        addView(handle, new LayoutParams(dp(HANDLE_WIDTH_DP), dp(HANDLE_HEIGHT_DP)));
    }

    /**
     * Converts dp to whole pixels; e.g. 40 dp at density 2.0 gives 80 px.
     */
    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves scrollListener from any earlier list to this one, so only one list drives the handle;
     * the argument must not be null.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both mappings divide by this; it stays 0 until the first layout, which
        // setRecyclerViewPosition checks.
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's strip starts a drag.
                if (event.getX() < handle.getX()) {
                    return super.onTouchEvent(event);
                }
                // Selected marks a drag in progress until UP or CANCEL clears it.
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through to here, so the first touch already moves the handle
                // and the list.
                setPosition(event.getY());
                setRecyclerViewPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The layout manager must be a LinearLayoutManager or the cast fails. Example: y 300 in height
     * 600 with 50 items gives proportion 0.5 and row 25, scrolled to the top of the list. Any y at
     * or past the bottom clamps to 1, and the row is capped at 49.
     */
    private void setRecyclerViewPosition(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null || height == 0) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }
        float proportion = Math.max(0f, Math.min(1f, y / height));
        int position = Math.min(itemCount - 1, (int) (proportion * itemCount));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Adapters that are not BubbleTextGetter leave the bubble's text as it was.
        if (recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(position));
        }
    }

    /**
     * Centres the handle and the bubble on y, kept inside the view.
     */
    private void setPosition(float y) {
        // Example: y 100, handle 80 high, view 600 high puts the handle top at 60. The bubble's
        // bottom sits on y, so it rises above the finger.
        handle.setY(clamp(y - handle.getHeight() / 2f, height - handle.getHeight()));
        bubble.setY(clamp(y - bubble.getHeight(), height - bubble.getHeight()));
    }

    /**
     * Limits value to 0..max; a negative max, from a child taller than the view, gives 0.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }
}
