// Stand-in for AutoScrollViewPager (android-auto-scroll-view-pager is not served on Maven Central): a ViewPager
// that moves to the next page every interval while auto scroll is on, and from the last page back to the
// first. The border mode is kept: TO_PARENT lets the parent take a drag past the first or last page.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
    public static final long DEFAULT_INTERVAL = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };
    private long interval = DEFAULT_INTERVAL;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private float downX;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(advance);
        handler.postDelayed(advance, delayTimeInMills);
    }

    public void stopAutoScroll() {
        handler.removeCallbacks(advance);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count <= 1) return;
        int next = getCurrentItem() + 1;
        if (next >= count) {
            // Wraps to the first page without animation in this stub, whereas the library by
            // default animates that jump as well.
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches never pause auto scroll here, unlike the library, which by default stops it on
        // press and restarts it on release.
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null && getParent() != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downX = event.getX();
            int last = getAdapter().getCount() - 1;
            boolean pastFirst = getCurrentItem() == 0 && event.getX() > downX;
            boolean pastLast = getCurrentItem() == last && event.getX() < downX;
            getParent().requestDisallowInterceptTouchEvent(!(pastFirst || pastLast));
        }
        return super.dispatchTouchEvent(event);
    }
}
