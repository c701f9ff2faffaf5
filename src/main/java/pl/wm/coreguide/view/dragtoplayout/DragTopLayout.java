/*
 * ViewDragHelper moves only the second child, and only vertically between 0 and the first child's
 * height. Each move goes through onContentMoved, which records contentTop and reports the ratio.
 * State changes go through setState, which notifies only on a real change. onLayout puts the
 * content back at contentTop after every layout pass, touchMode gates both touch methods, and
 * computeScroll drives each settle animation frame by frame.
 */
package pl.wm.coreguide.view.dragtoplayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Two stacked children: the first is the top view (a map), the second the drag content (a pager
 * of details) that starts right below the top view. While touch mode is on, the content can be
 * dragged up over the top view (COLLAPSED) and back down (EXPANDED); openTopView/closeTopView do
 * the same from code.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        /**
         * ratio: 1 with the top view fully shown, 0 with the content over it.
         */
        void onSliding(float ratio);

        void onRefresh();
    }

    private final ViewDragHelper dragHelper;
    private PanelListener panelListener;
    /**
     * Starts EXPANDED, so the first layout places the content right below the top view.
     */
    private PanelState panelState = PanelState.EXPANDED;
    private boolean touchMode = true;
    /**
     * Refreshed on each layout from the top view's height; zero before the first layout, which
     * makes onContentMoved skip onSliding.
     */
    private int topViewHeight;
    /**
     * Last known content top, kept so onLayout can restore it while the panel is SLIDING.
     */
    private int contentTop;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public DragTopLayout listener(PanelListener panelListener) {
        this.panelListener = panelListener;
        return this;
    }

    /**
     * False leaves all touches to the children (e.g. while the details are scrolled down).
     */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    public PanelState getState() {
        return panelState;
    }

    public void openTopView(boolean anim) {
        moveTo(true, anim);
    }

    public void closeTopView(boolean anim) {
        moveTo(false, anim);
    }

    private View topView() {
        return getChildAt(0);
    }

    private View contentView() {
        return getChildAt(1);
    }

    private void moveTo(boolean open, boolean anim) {
        View content = contentView();
        if (content == null) {
            return;
        }
        // Open rests the content at the top view's height; closed rests it at 0, covering the top
        // view.
        int top = open ? topViewHeight : 0;
        // smoothSlideViewTo returns false when the view is already at the target, so that case
        // falls to the immediate branch, which still sets the final state.
        if (anim && dragHelper.smoothSlideViewTo(content, content.getLeft(), top)) {
            setState(PanelState.SLIDING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // A direct offset fires no drag callback, so the position and ratio are recorded and
            // reported here by hand.
            onContentMoved(top);
            content.offsetTopAndBottom(top - content.getTop());
            setState(open ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = contentView();
        if (topView() == null || content == null) {
            return;
        }
        // Read after the children are laid out, so the clamp and drag range use the current
        // height.
        topViewHeight = topView().getHeight();
        if (panelState == PanelState.EXPANDED) {
            contentTop = topViewHeight;
        } else if (panelState == PanelState.COLLAPSED) {
            contentTop = 0;
        }
        // Offsets from where FrameLayout just placed the content; in SLIDING contentTop keeps its
        // last value, so a relayout during a drag leaves the content where it was.
        content.offsetTopAndBottom(contentTop - content.getTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode || contentView() == null) {
            // Dropping any half-tracked gesture keeps it from resuming once touch mode is back on.
            dragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchMode || contentView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call moves the view one step; posting another frame while it returns true keeps the
        // animation running until the target is reached.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onContentMoved(int top) {
        contentTop = top;
        if (panelListener != null && topViewHeight > 0) {
            // For example a topViewHeight of 600 and a top of 150 give 0.25.
            panelListener.onSliding((float) top / topViewHeight);
        }
    }

    /**
     * After a drag or an animation: the content rests at the top (COLLAPSED) or below the top
     * view (EXPANDED).
     */
    private void settle() {
        // Any positive top counts as EXPANDED, though releases settle only at 0 or topViewHeight.
        setState(contentTop <= 0 ? PanelState.COLLAPSED : PanelState.EXPANDED);
    }

    private void setState(PanelState state) {
        // Repeats of the same state skip the listener, so SLIDING is reported once per drag.
        if (panelState != state) {
            panelState = state;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(state);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the content between covering the top view (0) and sitting right below it
            // (topViewHeight).
            return Math.max(0, Math.min(top, topViewHeight));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // ViewDragHelper starts a vertical drag past touch slop only when this range is above
            // zero, so a zero-height top view blocks dragging.
            return topViewHeight;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onContentMoved(top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling decides the direction; otherwise the nearer end wins.
            boolean open = yvel > 0 || (yvel == 0 && contentTop > topViewHeight / 2);
            // For example with topViewHeight 600 and no velocity, a release at 350 opens and one
            // at 250 closes; the settle then runs through computeScroll.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), open ? topViewHeight : 0);
            ViewCompat.postInvalidateOnAnimation(DragTopLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // IDLE follows the end of a drag or settle, so settle derives the final state from
            // contentTop; dragging and settling both count as SLIDING.
            if (state == ViewDragHelper.STATE_IDLE) {
                settle();
            } else {
                setState(PanelState.SLIDING);
            }
        }
    }
}
