package pl.wm.coreguide.modules.quests;

import android.location.Location;

/**
 * Gets the new position QuestHelper receives.
 */
public interface QuestLocationChanged {

    void onLocationChanged(Location location);
}
