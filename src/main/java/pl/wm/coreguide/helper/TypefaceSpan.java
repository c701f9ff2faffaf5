package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * Draws the spanned text with a font from the assets, named as FontFactory takes it (the
 * R.string.font_* values), e.g. for toolbar titles.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        typeface = FontFactory.getInstance().getFont(fontName, context);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
        // Needed for sub-pixel text positioning with a custom font.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
