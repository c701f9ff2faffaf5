package pl.wm.coreguide.libraries.drawer;

/**
 * Tap on the avatar (or the new-message badge) in the drawer header.
 */
public interface DrawerHeaderAvatar {

    void onAvatarClicked();
}
