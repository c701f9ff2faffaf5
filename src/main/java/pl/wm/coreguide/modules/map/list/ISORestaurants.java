/*
 * Declares the callback contract a restaurant list uses to report taps on its header row or on a
 * single restaurant.
 */
package pl.wm.coreguide.modules.map.list;

import pl.wm.database.objects;

public class ISORestaurants {

    public interface ISORestaurantsListDelegate {
        void onAllRestaurantsClicked();
        void onRestaurantClicked(objects restaurant);
    }

}
