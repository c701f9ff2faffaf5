package pl.wm.coreguide.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import pl.wm.coreguide.R;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.database.quests_points;
import pl.wm.database.trails_points;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;

/**
 * Creates marker icon based on trail point number, category,
 * quest point, etc.
 */
public abstract class MarkerHelper {
    /**
     * Static class for returning proper resource to create marker.
     */
    public static class Objects {

        /**
         * Holds at most 40 icons, dropping the least recently used. Keys are file names such as
         * "marker_big_17", shared by getIcon and getMarkerObjects.
         */
        private static final int CACHE_COUNT = 40;
        private static LruCache<String, BitmapDescriptor> markers = new LruCache<String, BitmapDescriptor>(CACHE_COUNT) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDescriptor oldValue, BitmapDescriptor newValue) {
                // Eviction only logs. Evicted descriptors are recreated on the next request.
                Log.d("markerhelper", "entryremoved");
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * Remove icons from cache
         */
        public static void clear() {
            markers.evictAll();
        }

        /**
         * Returns cached or new marker icon based on category
         */
        public static BitmapDescriptor getIcon(Context context, objects object, boolean selected) {
            // The key comes from the icon name of the object's category, or of its nearest parent
            // with an icon, without its extension.
            String key = getFilename(object.getObjects_category(), selected);
            BitmapDescriptor res;
            if (markers.get(key) != null) {
                res = markers.get(key);
            } else {
                int resourceId = getDrawable(context, object.getObjects_category(), selected);
                res = BitmapDescriptorFactory.fromResource(resourceId);
                if (markers.get(key) == null)
                    markers.put(key, res);
            }
            return res;
        }


        /**
         * Returns marker of proper icon
         */
        public static MarkerOptions getMarkerObjects(Context context, objects object, boolean selected) {
            // Uses the same cache and keys as getIcon.
            MarkerOptions res = MObjects.getMarker(object);

            // Set proper marker icon
            String key = getFilename(object.getObjects_category(), selected);
            // Use cached or create
            if (markers.get(key) != null) {
                res.icon(markers.get(key));
            } else {
                int resourceId = getDrawable(context, object.getObjects_category(), selected);
                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(resourceId);
                if (markers.get(key) == null)
                    markers.put(key, icon);
                res.icon(icon);
            }

            return res;
        }

        /**
         * Returns resource id of marker drawable based on category
         */
        public static int getDrawable(Context context, objects_category category, boolean selected) {
            return getDrawable(context, "marker_", category, selected);
        }

        /**
         * Returns resource id of prefix + big? + category icon id, i.e. marker_big_17
         */
        public static int getDrawable(Context context, String prefix, objects_category category, boolean selected) {
            Resources res = context.getResources();
            int resourceId = 0;

            // Go up through parent categories until an icon resource is found
            objects_category parent = category;
            while (parent != null) {
                if (parent.getIcon() != null) {
                    String[] split = parent.getIcon().split("\\.");
                    // Example: icon "17.png", selected, gives "marker_big_17". The walk stops at
                    // the first category in the parent chain whose name resolves to a drawable.
                    String fileName = prefix + (selected ? "big_" : "") + split[0];
                    resourceId = res.getIdentifier(fileName,
                            "drawable", context.getPackageName());
                }
                parent = parent.getObjects_category();
                if (resourceId != 0)
                    break;
            }

            // Set default if resource not found
            if (resourceId == 0) {
                // If no category resolves, falls back to prefix plus "00". Returns 0 if that
                // drawable is missing as well.
                String fileName = prefix + (selected ? "big_" : "") + "00";
                resourceId = res.getIdentifier(fileName,
                        "drawable", context.getPackageName());
            }

            return resourceId;
        }

        private objects_category getCategoryWithIcon() {
            return null;
        }

        /**
         * Same naming as getDrawable, using the nearest category in the parent chain that has an
         * icon. The result is used only as a cache key.
         */
        private static String getFilename(objects_category category, boolean selected) {
            String base = "00";
            objects_category parent = category;
            while (parent != null && parent.getIcon() == null) {
                parent = parent.getObjects_category();
            }
            if (parent != null) {
                String[] split = parent.getIcon().split("\\.");
                base = split[0];
            }
            return "marker_" + ((selected) ? "big_" : "") + base;
        }
    }

    /*
     * Static class that prepares points for display on map.
     */
    public static class TrailsPoints {
        /**
         * Returns marker of proper icon
         */
        public static MarkerOptions getMarkerObjects(Context context, trails_points point, int index, String color, boolean selected) {
            MarkerOptions res = MObjects.getMarker(point);

            // Set proper marker icon
            res.icon(getIcon(context, index, color, selected));

            return res;
        }

        /**
         * Creates BitmapDescriptor of a colored marker with the index drawn on it
         */
        public static BitmapDescriptor getIcon(Context context, int index, String color, boolean selected) {
            Bitmap bitmap = getBitmap(context, index, color, selected);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        /**
         * Builds a new bitmap on every call, with no caching. The index is drawn in bold white,
         * centred, at 45% of the marker height, on a baseline at two thirds of the height. A 90px
         * marker gets 40.5px text at y=60.
         */
        public static Bitmap getBitmap(Context context, int index, String color, boolean selected) {
            Bitmap bm0 = BitmapFactory.decodeResource(context.getResources(), getDrawableColorName(color, selected));
            String s = Integer.toString(index);
            Paint pt = new Paint();
            pt.setTextSize(bm0.getHeight() * 0.45f);
            pt.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            pt.setColor(Color.WHITE);
            pt.setTextAlign(Paint.Align.CENTER);
            // Draws onto a new mutable copy, because a Canvas needs a mutable bitmap and decoded
            // resources are immutable by default.
            Bitmap resultBitmap = Bitmap.createBitmap(bm0.getWidth(), bm0.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(bm0, 0, 0, null);
            canvas.drawText(s, resultBitmap.getWidth() / 2f, 2f * resultBitmap.getHeight() / 3, pt);
            return resultBitmap;
        }

        /**
         * Returns resource id of trail marker drawable based on color
         */
        public static int getDrawableColorName(String color, boolean selected) {
            // Selected markers are always yellow. An empty or unknown colour gives red, and names
            // match regardless of case.
            if (selected) {
                return R.drawable.marker_trail_yellow;
            }
            if (SOHelper.isStringEmpty(color)) {
                return R.drawable.marker_trail_red;
            }
            switch (color.toLowerCase()) {
                case "red":
                    return R.drawable.marker_trail_red;
                case "green":
                    return R.drawable.marker_trail_green;
                case "blue":
                    return R.drawable.marker_trail_blue;
            }
            return R.drawable.marker_trail_red;
        }
    }


    /**
     * Static class that prepares points for display on map.
     */
    public static class Quests {
        /**
         * Returns marker of proper icon
         */
        public static MarkerOptions getMarkerObjects(quests_points point, boolean active) {
            MarkerOptions res = MObjects.getMarker(point);
            int resourceId = getDrawable(point, active);
            res.icon(BitmapDescriptorFactory.fromResource(resourceId));
            return res;
        }

        /**
         * Returns resource id of drawable based on quest point state
         */
        public static int getDrawable(quests_points point, boolean active) {
            // Active or inactive is only the starting icon. Once every question is answered, a
            // positive score shows correct and any other score shows wrong.
            int resourceId;
            if (active) {
                resourceId = R.drawable.quest_marker_active;
            } else {
                resourceId = R.drawable.quest_marker_inactive;
            }
            // Set proper icon based on quest state - answers
            if (UserDatabaseObjects.allAnswered(point)) {
                int score = UserDatabaseObjects.getScore(point);
                if (score > 0) {
                    resourceId = R.drawable.quest_marker_correct;
                } else {
                    resourceId = R.drawable.quest_marker_wrong;
                }
            }
            return resourceId;
        }

        /**
         * Returns marker icon of quest point
         */
        public static BitmapDescriptor getIcon(quests_points point, boolean active) {
            return BitmapDescriptorFactory.fromResource(getDrawable(point, active));
        }
    }

}
