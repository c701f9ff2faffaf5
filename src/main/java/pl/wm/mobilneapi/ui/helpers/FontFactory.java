package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the assets' fonts/ folder, each loaded once. A font name is its file name, e.g.
 * "fontelloplus.ttf".
 */
public class FontFactory {

    private static final FontFactory instance = new FontFactory();

    private final Map<String, Typeface> fonts = new HashMap<>();

    private FontFactory() {
    }

    public static FontFactory getInstance() {
        return instance;
    }

    public synchronized Typeface getFont(String fontName, Context context) {
        Typeface typeface = fonts.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            fonts.put(fontName, typeface);
        }
        return typeface;
    }
}
