package pl.wm.coreguide.libraries.eventbus;

import java.util.List;

/**
 * The category ids checked in the map settings. The list is kept by reference.
 */
public class MapCategoriesEvent {
    private List<Long> checkedIds;

    public MapCategoriesEvent(List<Long> checkedIds) {
        this.checkedIds = checkedIds;
    }

    public List<Long> getCheckedIds() {
        return this.checkedIds;
    }
}
