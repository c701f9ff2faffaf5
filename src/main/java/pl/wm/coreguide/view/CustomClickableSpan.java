package pl.wm.coreguide.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * ClickableSpan that keeps the text's own colour and draws no underline; subclasses give onClick.
 */
public abstract class CustomClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
