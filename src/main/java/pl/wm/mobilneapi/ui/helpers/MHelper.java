package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;
import android.graphics.Color;

import pl.wm.mobilneapi.data.DataHelpers;

/**
 * Screen sizes, avatar URLs and trail colours. The app's other helpers are in
 * pl.wm.coreguide.helper.SOHelper.
 */
public final class MHelper {

    private MHelper() {
    }

    public static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The avatar of a user, the server image "users/<id>.jpg"; UserPreferences.getUserImage()
     * gives the same URL for the logged-in user.
     */
    public static String getUserImageUrl(long userId) {
        return DataHelpers.imageUrl("users/" + userId + ".jpg");
    }

    /**
     * A trail colour name ("red", "green", "blue", … or "#RRGGBB") as ARGB; an empty or unknown
     * name gives red, as the trail markers do.
     */
    public static int getColorFromColorName(String name) {
        if (name == null || name.isEmpty()) {
            return Color.RED;
        }
        try {
            return Color.parseColor(name.trim().toLowerCase());
        } catch (IllegalArgumentException e) {
            return Color.RED;
        }
    }
}
