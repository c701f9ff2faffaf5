package pl.wm.coreguide.modules.events.program.alert;

import android.content.Context;
import android.support.annotation.ArrayRes;

import java.util.LinkedHashMap;

/**
 * Reads a string array of "label|milliseconds" items (e.g. "5 min|300000") into a map in the
 * array's order.
 */
public class ArrayToHashMap {

    public static LinkedHashMap<String, Long> getHashMap(Context context, @ArrayRes int arrayId) {
        LinkedHashMap<String, Long> result = new LinkedHashMap<>();
        for (String item : context.getResources().getStringArray(arrayId)) {
            int separator = item.lastIndexOf('|');
            result.put(item.substring(0, separator), Long.parseLong(item.substring(separator + 1).trim()));
        }
        return result;
    }
}
