package pl.wm.coreguide.activities;

/**
 * The main screen opened again for a submenu (BaseActivity.getSubMenuClass); apps may return
 * their own subclass.
 */
public class SubMenuActivity extends MainActivity {
}
