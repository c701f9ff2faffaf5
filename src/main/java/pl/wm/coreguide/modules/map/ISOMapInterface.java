package pl.wm.coreguide.modules.map;

import java.util.List;

import pl.wm.database.objects;
import pl.wm.database.trails;

/**
 * Interface for Map
 */

public class ISOMapInterface {

    /**
     * Supplies the map with its start object, markers and trails.
     */
    public interface ISourceInterfaceMP {

        /**
         * Start object for Navigation
         * @return long id
         */
        long idRestaurant();

        /**
         * All markers on Map
         * @return List<objects>
         */
        List<objects> restaurants();

        /**
         * All trails on Map
         * @return List<trails>
         */
        List<trails> trails();

    }
}
