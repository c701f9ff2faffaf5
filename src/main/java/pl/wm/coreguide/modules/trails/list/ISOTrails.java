/*
 * Callback contracts for the trail and trail-point lists: one method for a tapped item and one for
 * the row that stands for all items.
 */
package pl.wm.coreguide.modules.trails.list;

import pl.wm.database.trails;
import pl.wm.database.trails_points;

public class ISOTrails {

    public interface ISOTrailsListDelegate {
        void onTrailClicked(trails restaurants);

        void onAllTrailsClicked();
    }

    public interface ISOTrailsPointsListDelegate {
        void onTrailPointClicked(trails_points points);

        void onAllTrailsClicked();
    }
}
