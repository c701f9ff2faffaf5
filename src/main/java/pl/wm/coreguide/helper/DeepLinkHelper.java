/*
 * Parses a link path of the form type/id into a Type and a numeric item id, and logs the outcome.
 */
package pl.wm.coreguide.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DeepLinkHelper {

    private static final String TAG = "DeepLinkHelper";

    // Constant names are matched against the link path
    public enum Type {
        INVALID, O, T
    }

    private Type type;
    private long itemId;

    public DeepLinkHelper(String intentPath) {
        type = Type.INVALID;
        itemId = -1;

        // Only the first two segments count, e.g. "O/42" gives O and 42, "t/abc" gives T with id
        // -1, and "/O/42" gives INVALID because the first segment is empty.
        String[] results = intentPath.split("/");
        String typeStr = results[0];
        String idStr = results.length > 1 ? results[1] : "";

        List<Type> types = new ArrayList<Type>(EnumSet.allOf(Type.class));
        for(Type typeEnum : types){
            // Case-insensitive; the text "invalid" matches INVALID and so stays not valid.
            if (typeStr.equalsIgnoreCase(typeEnum.toString())){
                type = typeEnum;
                break;
            }
        }

        if (type != Type.INVALID && idStr.length() > 0)
            try {
                itemId = Long.parseLong(idStr);
            } catch (NumberFormatException e) {
                itemId = -1;
            }
        else
            itemId = -1;

        Log.d(TAG, intentPath + " " + type + " " + isValid() + " " + getItemId());
    }

    public boolean isValid() {
        // An id that parses to -1 also makes the link not valid.
        return type != Type.INVALID && itemId != -1;
    }

    public Type getType() {
        return type;
    }

    public long getItemId() {
        return itemId;
    }
}
