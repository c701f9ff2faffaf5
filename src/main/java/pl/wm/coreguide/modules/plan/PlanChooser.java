/*
 * Callback that reports a chosen building by its int id.
 */
package pl.wm.coreguide.modules.plan;

public interface PlanChooser {
    void onObjectClicked(int buildingId);
}
