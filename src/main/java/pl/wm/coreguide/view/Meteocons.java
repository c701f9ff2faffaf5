/*
 * TextView that, in each constructor after the superclass has applied the XML attributes, replaces
 * its typeface with the font named by the font_weather string resource, loaded through
 * FontFactory.
 */
package pl.wm.coreguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.wm.coreguide.R;
import pl.wm.mobilneapi.ui.helpers.FontFactory;

/**
 * TextView with Meteocons Font
 */
public class Meteocons extends TextView {

    public Meteocons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public Meteocons(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Meteocons(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTypeface(FontFactory.getInstance().getFont(getContext().getString(R.string.font_weather), getContext()));
    }
}
