/*
 * Holds a nested interface that supplies trail points plus trail and point ids.
 */
package pl.wm.coreguide.modules.trails.points;

import java.util.List;

import pl.wm.database.trails_points;

public class ISOMapInterface {
  public interface ISourceInterfaceMP {
    List<trails_points> trailPointsList();
    long idTrail();
    long idTrailPoint();
  }
}
