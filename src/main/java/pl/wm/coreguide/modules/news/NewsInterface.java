/*
 * Common accessors of one news item; NewsFragment sorts items by getDate.
 */
package pl.wm.coreguide.modules.news;

import java.util.Date;

public interface NewsInterface {
    String getTitle();
    String getText();
    Date getDate();
    boolean isPanel();
    String getLink();
}
