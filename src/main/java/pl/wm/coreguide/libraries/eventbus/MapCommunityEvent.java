package pl.wm.coreguide.libraries.eventbus;

/**
 * The community picked in the map settings.
 */
public class MapCommunityEvent {
    private long checkedId;

    public MapCommunityEvent(long checkedId) {
        this.checkedId = checkedId;
    }

    public long getCheckedId() {
        return this.checkedId;
    }
}
