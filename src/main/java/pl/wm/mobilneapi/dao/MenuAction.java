package pl.wm.mobilneapi.dao;

/**
 * A clickable entry (menu row or button) that names an action and its comma-separated params.
 */
public interface MenuAction {

    String getName();

    String getAction();

    String getParams();
}
