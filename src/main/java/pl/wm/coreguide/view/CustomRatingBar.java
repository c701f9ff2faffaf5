/*
 * Draws a row of stars made from font glyphs for a score and, unless it is display-only, lets the
 * user set the score by touching or dragging across it. Each constructor sets defaults, and the
 * XML-aware constructors then override them from attributes. init must run last, because it sizes
 * the star array from mMaxStars and the padding from mSize. refreshStars chooses an on, half or
 * off glyph for every star from mCurrentScore. All touches go to this layout, which maps the x
 * position to a score and reports it through IRatingBarCallbacks only when the score actually
 * changes.
 */
package pl.wm.coreguide.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * Simple Rating bar view.
 * <p/>
 * Features:
 * - possibility to configure max number of stars
 * - possibility to configure font size of stars and their padding
 * - possibility to set any string as art asset of fonts that
 * will serve as stars
 * - to display if rating was half star or not
 * <p/>
 */

public class CustomRatingBar extends LinearLayout {

    /**
     * Called from onTouchEvent after a touch changes the score; setScore doesn't call it.
     */
    private IRatingBarCallbacks onScoreChanged;

    /**
     * Topmost text view of each star, where index i is star i + 1; refreshStars changes only their
     * text. Its length equals mMaxStars once init has run.
     */
    private TextView[] mStarsViews;
    private Context context;

    private int mMaxStars;
    /**
     * Score in stars, possibly with a .5 part; it is not clamped to mMaxStars.
     */
    private float mCurrentScore;

    /**
     * Glyph strings drawn in the star font for a full, an empty and a half star.
     */
    private String mStarOnResource;
    private String mStarOffResource;
    private String mStarHalfResource;
    /**
     * The 2f set by the constructors is replaced in init by mSize / 6.
     */
    private float mStarPadding;

    private boolean mOnlyForDisplay;
    /**
     * Base text size in pixels for the star glyphs; createStar adds a different offset to it for
     * each layer.
     */
    private float mSize;
    /**
     * X of the last ACTION_DOWN, used as the origin for the drag-distance check in ACTION_MOVE.
     */
    private double mLastX;
    /**
     * Zero-based index of the star for the current touch score, or -1 after release.
     */
    private int mLastStarId;
    /**
     * When true, scores round to the nearest half star and the half glyph can show; otherwise they
     * round to whole stars.
     */
    private boolean mHalfStars;

    public IRatingBarCallbacks getOnScoreChanged() {
        return onScoreChanged;
    }

    public void setOnScoreChanged(IRatingBarCallbacks onScoreChanged) {
        this.onScoreChanged = onScoreChanged;
    }

    /**
     * Code-only constructor: uses the defaults and the dimension resource size without reading any
     * attributes.
     */
    public CustomRatingBar(Context context) {
        super(context);

        mOnlyForDisplay = true;
        mHalfStars = false;
        mMaxStars = 5;
        mCurrentScore = 2.5f;
        mStarOnResource = "f";
        mStarOffResource = " ";
        mStarHalfResource = "h  ";
        mStarPadding = 2f;

        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_event_default_size);

        init();
    }

    /**
     * Inflation constructor: defaults first, then attributes override them, then init builds the
     * stars from the final values.
     */
    public CustomRatingBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        mOnlyForDisplay = true;
        mHalfStars = false;
        mMaxStars = 5;
        mCurrentScore = 2.5f;
        mStarOnResource = "f";
        mStarOffResource = " ";
        mStarHalfResource = "h  ";
        mStarPadding = 2f;

        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_event_default_size);

        initializeAttributes(attrs, context);
        init();
    }

    /**
     * Same order as the two-argument constructor; defStyle goes only to the superclass, not to
     * obtainStyledAttributes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRatingBar(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mOnlyForDisplay = true;
        mHalfStars = false;
        mMaxStars = 5;
        mCurrentScore = 2.5f;
        mStarOnResource = "f";
        mStarOffResource = " ";
        mStarHalfResource = "h  ";
        mStarPadding = 2f;

        this.context = context;
        mSize = context.getResources().getDimension(R.dimen.ratingbar_event_default_size);

        initializeAttributes(attrs, context);
        init();
    }

    public float getScore() {
        return mCurrentScore;
    }

    public void setScore(float score) {
        // Rounds to the nearest half: 3.3 gives round(6.6) / 2 = 3.5, and with half stars off
        // Math.round(3.5) then gives 4.
        score = Math.round(score * 2f) / 2f;
        mCurrentScore = mHalfStars ? score : Math.round(score);
        refreshStars();
    }

    /**
     * Inverse of setOnlyForDisplay; both write the same flag, which onTouchEvent reads on every
     * event.
     */
    public void setScrollToSelect(boolean enabled) {
        this.mOnlyForDisplay = !enabled;
    }

    private void initializeAttributes(AttributeSet attrs, Context context) {
        // Only attributes actually present in the XML are visited, so absent ones keep the
        // constructor defaults. The stars value is stored unrounded, so 3.3 shows three full stars
        // and no half. The font attribute is read as a dimension into mSize.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.CustomRatingBar_maxStars) {
                mMaxStars = typedArray.getInt(attr, 5);
            } else if (attr == R.styleable.CustomRatingBar_stars) {
                mCurrentScore = typedArray.getFloat(attr, 3.0f);
            } else if (attr == R.styleable.CustomRatingBar_starHalf) {
                mStarHalfResource = typedArray.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_starOn) {
                mStarOnResource = typedArray.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_starOff) {
                mStarOffResource = typedArray.getString(attr);
            } else if (attr == R.styleable.CustomRatingBar_onlyForDisplay) {
                mOnlyForDisplay = typedArray.getBoolean(attr, true);
            } else if (attr == R.styleable.CustomRatingBar_halfStars) {
                mHalfStars = typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.CustomRatingBar_font) {

                mSize = typedArray.getDimension(attr,
                        getResources().getDimension(R.dimen.ratingbar_event_default_size));
            }
        }
        // Returns the TypedArray to the framework's pool; it must not be used afterwards.
        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Forwards the listener to every star's top text view as well. If this runs before init
        // has built the stars, only this layout gets the listener.
        if (mStarsViews != null) {
            for (TextView t : mStarsViews) {
                t.setOnClickListener(l);
            }
        }
        super.setOnClickListener(l);
    }

    void init() {
        // Padding scales with glyph size: an mSize of 30 px gives 5 px on each inner side.
        mStarPadding = mSize / 6f;

        mStarsViews = new TextView[mMaxStars];

        // createStar adds each star to this layout itself, so the child order matches the array
        // index.
        for (int i = 0; i < mMaxStars; i++) {
            TextView v = createStar(i);
            mStarsViews[i] = v;
        }
        refreshStars();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this layout's onTouchEvent, so the star child views
        // never receive them.
        return true;
    }

    private float getScoreForPosition(float x) {
        // Assumes stars of equal width. Half mode converts x into stars and rounds to the nearest
        // half: with a width of 300 and 5 stars, x 130 gives 130 / 60 = 2.17, so 2.0, x 140 gives
        // 2.33, so 2.5, and near the left edge the result can be 0. Whole mode gives floor(x /
        // starWidth) + 1 with a minimum of 1, so x 130 gives 3. An x beyond the width yields more
        // than mMaxStars, which refreshStars shows as all stars on.
        float width = getWidth();
        return mHalfStars ?
                (float) Math.round((x / (width / (mMaxStars * 3f))) / 3f * 2f) / 2f :
                Math.max(1, (int) (x / (width / mMaxStars)) + 1);
    }

    private int getImageForScore(float score) {
        // Zero-based star index for a score, rounding half up: 2.5 gives 2, and a score of 0 or
        // below gives -1.
        return score > 0 ? Math.round(score) - 1 : -1;
    }

    private void refreshStars() {
        // Whole scores also pass the % 0.5 test, but only a score ending in .5 leaves a star i
        // with i - 0.5 <= score < i, so the half glyph appears only then. With 5 stars and a score
        // of 2.5, stars 1 and 2 are on, star 3 is half, and stars 4 and 5 are off.
        boolean flagHalf = mCurrentScore != 0 && (mCurrentScore % 0.5 == 0) && mHalfStars;

        for (int i = 1; i <= mMaxStars; i++) {
            if (i <= mCurrentScore) {
                mStarsViews[i - 1].setText(mStarOnResource);
            } else if (flagHalf && i - 0.5 <= mCurrentScore) {
                mStarsViews[i - 1].setText(mStarHalfResource);
            } else {
                mStarsViews[i - 1].setText(mStarOffResource);
            }
        }
    }

    private TextView createStar(int i) {
        // Each star is a FrameLayout of three text views in the same font, stacked in addView
        // order. b (mSize + 12, background colour) and b2 (mSize, second background colour) always
        // show the full glyph. v (mSize + 5) sits on top and is the view returned and re-texted by
        // refreshStars.
        Typeface face = FontFactory.getInstance().getFont(context.getString(R.string.font_stars), context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        TextView v = new TextView(getContext());
        v.setTypeface(face);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize+5);
        v.setTextColor(getResources().getColor(R.color.custom_rating_bar));
        v.setLayoutParams(params);
        v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView b = new TextView(getContext());
        b.setTypeface(face);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize+12);
        b.setText(mStarOnResource);
        b.setTextColor(getResources().getColor(R.color.custom_rating_bar_bg));
        b.setLayoutParams(params);
        b.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView b2 = new TextView(getContext());
        b2.setTypeface(face);
        b2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSize);
        b2.setText(mStarOnResource);
        b2.setTextColor(getResources().getColor(R.color.custom_rating_bar_bg2));
        b2.setLayoutParams(params);
        b2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Equal weight gives every star the same width, which getScoreForPosition relies on when
        // it divides the width evenly.
        params.weight = 1;
        FrameLayout star = new FrameLayout(getContext());
        // Padding goes only on inner sides: with 5 stars and a padding of 5, star 0 gets
        // (0,0,5,0), star 4 gets (5,0,0,0) and the rest get (5,0,5,0). The float is truncated to
        // an int.
        star.setPadding(i != 0 ? (int) mStarPadding : 0, 0, i != mMaxStars - 1 ? (int) mStarPadding : 0, 0);
        star.setLayoutParams(params);

        // Later children draw on top, so this order puts v above both backgrounds.
        star.addView(b);
        star.addView(b2);
        star.addView(v);
        addView(star);
        return v;
    }

    private TextView getImageView(int position) {
        // Returns null instead of throwing when position is outside the array or the array hasn't
        // been built.
        TextView view = null;
        try {
            view = mStarsViews[position];
        } catch (Exception ignore) {
        }
        return view;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        // In interactive mode, DOWN and MOVE recompute the score from x, then refresh and notify
        // only when it differs. UP clears mLastStarId and calls performClick. Display-only mode
        // reacts to UP alone. Returning true in every case keeps the rest of the gesture coming
        // here.
        if (!mOnlyForDisplay) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mLastX = event.getX();
                    float lastscore = mCurrentScore;
                    mCurrentScore = getScoreForPosition(event.getX());
                    mLastStarId = getImageForScore(mCurrentScore);
                    // hack to prevent recalculating if the score is same
                    if (lastscore != mCurrentScore) {
                        refreshStars();

                        if (onScoreChanged != null) {
                            onScoreChanged.scoreChanged(mCurrentScore);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mLastStarId = -1;
                    performClick();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Once the finger is more than 50 px from the DOWN x, parents are asked not to
                    // intercept, so a scrolling container won't take over the drag. mLastX isn't
                    // updated while moving.
                    if (Math.abs(event.getX() - mLastX) > 50) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    float lastscore = mCurrentScore;
                    mCurrentScore = getScoreForPosition(event.getX());
                    if (lastscore != mCurrentScore) {
                        mLastStarId = getImageForScore(mCurrentScore);
                        refreshStars();

                        if (onScoreChanged != null) {
                            onScoreChanged.scoreChanged(mCurrentScore);
                        }
                    }
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }

        return true;
    }

    private void animateStarPressed(ImageView star) {
        if (star != null) {
            // Scales the star up to 1.2 over 100 ms; animateStarRelease returns it to 1. A null
            // star is ignored.
            ViewCompat.animate(star).scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
        }
    }

    private void animateStarRelease(ImageView star) {
        if (star != null) {
            ViewCompat.animate(star).scaleX(1f).scaleY(1f).setDuration(100).start();
        }
    }

    public boolean isHalfStars() {
        return mHalfStars;
    }

    public void setHalfStars(boolean halfStars) {
        // Doesn't re-round or refresh the current score; the change takes effect on the next
        // setScore or touch.
        mHalfStars = halfStars;
    }

    public void setOnlyForDisplay(boolean onlyForDisplay) {
        this.mOnlyForDisplay = onlyForDisplay;
    }

    public interface IRatingBarCallbacks {
        /**
         * Receives the new score, which can end in .5 in half-star mode.
         */
        void scoreChanged(float score);
    }
}
