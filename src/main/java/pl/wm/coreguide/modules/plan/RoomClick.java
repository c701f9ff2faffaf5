/*
 * Callback that reports a clicked room by its long id.
 */
package pl.wm.coreguide.modules.plan;

public interface RoomClick {

    void onRoomClicked(long id);
}
