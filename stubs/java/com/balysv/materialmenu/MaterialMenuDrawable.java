// Stand-in for material-menu's MaterialMenuDrawable (material-menu is not served on Maven Central): a 24dp
// navigation icon drawn as a burger, an arrow, an X or a check, in the given colour and stroke. The change
// of state is shown at once, without the morphing animation.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the current state's segments by scaling the 24-unit grid to the smaller side of the
 * bounds, offset from their top-left corner; a 48 x 30 box gives scale 1.25, so the burger's point
 * (4, 7) lands at left + 5, top + 8.75.
 */
public class MaterialMenuDrawable extends Drawable {
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER(4, 7, 20, 7, 4, 12, 20, 12, 4, 17, 20, 17),
        ARROW(5, 12, 20, 12, 5, 12, 11, 6, 5, 12, 11, 18),
        X(6, 6, 18, 18, 6, 18, 18, 6),
        CHECK(5, 12, 10, 17, 10, 17, 19, 7);

        /** Line segments (x1, y1, x2, y2 ...) on a 24 x 24 grid. */
        final float[] lines;

        IconState(float... lines) {
            this.lines = lines;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void animateIconState(IconState state) {
        setIconState(state);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = Math.min(bounds.width(), bounds.height()) / (float) SIZE_DP;
        float[] points = new float[iconState.lines.length];
        for (int i = 0; i < points.length; i += 2) {
            points[i] = bounds.left + iconState.lines[i] * scale;
            points[i + 1] = bounds.top + iconState.lines[i + 1] * scale;
        }
        canvas.drawLines(points, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
