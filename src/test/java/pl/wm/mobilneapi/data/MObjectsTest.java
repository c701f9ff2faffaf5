/*
 * Tests that category lookups take in subcategories, leave out deleted objects and order results
 * by distance from the current location. Each test first calls start() from AppTest. The ordering
 * test moves a mocked location between queries, so each list is sorted from a different position.
 */
package pl.wm.mobilneapi.data;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.android.gms.location.LocationServices;

import org.junit.Test;

import java.util.List;

import pl.wm.database.objects;
import pl.wm.event_demo.AppTest;

/** The objects the map and its list show: those of the categories asked for, nearest first. */
public class MObjectsTest extends AppTest {

    /**
     * Stamps the fix with the current time and idles afterwards, so the update is handled before
     * the next query reads distances.
     */
    private static void locate(double latitude, double longitude) {
        Location fix = new Location("test");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationServices.FusedLocationApi.setMockLocation(null, fix);
        idle();
    }

    @Test
    public void categoryTakesItsSubcategoriesAndSkipsDeletedObjects() {
        start();
        // Sightseeing (1) holds nothing itself: Royal Castle (2) in Monuments, Royal Park (3) in Parks; 6 is deleted
        assertEquals(2, MObjects.getAllObjectsFromSubcategories(1, true).size());
        assertEquals(2, (long) MObjects.getAllObjectsByCategory(4).get(0).getId());
        // Asking for category 1 by itself gives nothing, because its objects live only in its
        // subcategories.
        assertEquals(0, MObjects.getAllObjectsByCategory(1).size());
    }

    @Test
    public void listsAreNearestFirst() {
        start();
        // From this position Royal Park (3) must come before Royal Castle (2).
        locate(52.2151, 21.0349);
        assertEquals(3, (long) MObjects.getAllObjectsFromSubcategories(1, true).get(0).getId());
        // After the move, Royal Castle (2) must be nearest. The loop then checks that distances
        // never decrease along the whole list.
        locate(52.2319, 21.0141);
        List<objects> all = MObjects.getAllObjects();
        assertEquals(2, (long) all.get(0).getId());
        for (int i = 1; i < all.size(); i++) {
            assertEquals(true, all.get(i - 1).getDistance() <= all.get(i).getDistance());
        }
    }
}
