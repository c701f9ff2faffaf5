/*
 * Builds a larger or shuffled list of map objects, with randomly shifted coordinates, for testing
 * the map algorithms.
 */
package pl.wm.coreguide.modules.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.wm.database.objects;
import pl.wm.mobilneapi.data.managers.ProximityManager;

/**
 * Generate other objects to test algorithms
 */

public class MapTester {
    public static List<objects> getModifiedList(List<objects> list, int size) {
        List<objects> mlist = new ArrayList<>();

        Random r = new Random();

        for (int i = 0; i < size; i++) {
            // The index wraps modulo the list size, so the same instances repeat and are jittered
            // more than once. An empty list throws on the modulo whenever size is greater than
            // zero.
            objects o = list.get(i%list.size());

            // nextInt(3000) - 1500 gives -1500 to 1499, so each coordinate moves by -1.5 to 1.499
            // degrees.
            o.setLatitude(o.getLatitude() + (float) (r.nextInt(3000) - 1500) / 1000F);
            o.setLongitude(o.getLongitude() + (float) (r.nextInt(3000) - 1500) / 1000F);

            mlist.add(o);
        }

        objects.sortByDistance(mlist, ProximityManager.getCurentBestLocation());

        return mlist;
    }
}
