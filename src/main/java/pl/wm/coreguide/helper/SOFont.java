/*
 * Gives Iconics the app's icon font: the Icon enum maps each icon name to its character in the
 * font file. The name map, the typeface and the SOFont used by Icon.getTypeface are each made on
 * first use and kept in static fields, shared by every instance. Iconics finds this font by the
 * "sod" prefix of names such as "{sod_map}", looks up the character, and draws it with the
 * typeface loaded from the assets.
 */
package pl.wm.coreguide.helper;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's icon font for Iconics (registered in SOApplication). Icons are written "{sod_map}" in
 * text or used as SOFont.Icon.sod_map with IconicsDrawable. The glyphs come from the app's icon
 * font asset fonts/fontello.ttf; without it Iconics draws with the default typeface.
 */
public class SOFont implements ITypeface {
    private static final String TTF_FILE = "fonts/fontello.ttf";
    private static final String MAPPING_PREFIX = "sod";

    /**
     * The loaded typeface is kept in a static field, so the asset is read only once per process.
     */
    private static Typeface typeface = null;
    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        // valueOf throws IllegalArgumentException for a name that is not an Icon constant.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // The name-to-character map is built once from the enum and then reused.
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        // The prefix must match the "sod" that starts every Icon name.
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "SOFont";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        // The number of Icon constants, the same count getIcons and getCharacters hold.
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        // A new list is built on each call, holding the constants' names in enum order.
        Collection<String> icons = new LinkedList<>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                // createFromAsset throws when the asset cannot be loaded; then null is returned
                // and nothing is cached, so the next call tries again.
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    /**
     * Each constant's name is the key used in text, and its char is the glyph's code in the font
     * file.
     */
    public enum Icon implements IIcon {
        sod_calendar('\ue800'),
        sod_camera('\ue801'),
        sod_chat('\ue802'),
        sod_config('\ue803'),
        sod_distance('\ue804'),
        sod_email('\ue805'),
        sod_filter('\ue806'),
        sod_group('\ue807'),
        sod_list_collapsed('\ue808'),
        sod_list_expanded('\ue809'),
        sod_logout('\ue80a'),
        sod_mail('\ue80b'),
        sod_map('\ue80c'),
        sod_map_icon('\ue80d'),
        sod_map_list('\ue80e'),
        sod_map_sattelite('\ue80f'),
        sod_news('\ue810'),
        sod_overflow('\ue811'),
        sod_password('\ue812'),
        sod_question('\ue813'),
        sod_restart('\ue814'),
        sod_save('\ue815'),
        sod_user('\ue816');

        char character;

        Icon(char character) {
            this.character = character;
        }

        public String getFormattedName() {
            // Example: sod_map gives "{sod_map}", the form written in text.
            return "{" + name() + "}";
        }

        public char getCharacter() {
            return character;
        }

        public String getName() {
            return name();
        }

        // remember the typeface so we can use it later
        private static ITypeface font;

        /**
         * Every constant shares a single SOFont instance, made on first call.
         */
        public ITypeface getTypeface() {
            if (font == null) {
                font = new SOFont();
            }
            return font;
        }
    }
}
