package pl.wm.coreguide.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress bar drawn as a row of segments with a gap of borderWidth between them. The level
 * (0..10000, set by ProgressBar) decides how many segments get the progress colour; the others
 * get the background colour.
 */
public class ProgressDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;

    private final int segments;
    private final float borderWidth;
    private final int progressColor;
    private final int backgroundColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF segment = new RectF();

    public ProgressDrawable(int segments, float borderWidth, int progressColor, int backgroundColor) {
        this.segments = Math.max(1, segments);
        this.borderWidth = borderWidth;
        this.progressColor = progressColor;
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // For example level 5000 of 4 segments colours the first two.
        int filled = Math.round((float) getLevel() * segments / MAX_LEVEL);
        float width = (b.width() - borderWidth * (segments - 1)) / segments;
        for (int i = 0; i < segments; i++) {
            float left = b.left + i * (width + borderWidth);
            segment.set(left, b.top, left + width, b.bottom);
            paint.setColor(i < filled ? progressColor : backgroundColor);
            canvas.drawRect(segment, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
