package pl.wm.coreguide.modules.trails.points;

import android.support.annotation.Nullable;

import pl.wm.database.quests;
import pl.wm.database.trails_points;

/**
 * The quest passed with the point may be null.
 */
public interface TrailNearbyListener {
  /**
   * Called when trail point is located in area around user.
   */
  void onTrailPointNearby(trails_points trailPoint, @Nullable quests quest);
}
