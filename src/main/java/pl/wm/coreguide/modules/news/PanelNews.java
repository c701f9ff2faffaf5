package pl.wm.coreguide.modules.news;

import java.util.Date;

/**
 * A news item of the app's own news list (a list element), shown with the app's logo.
 */
public class PanelNews implements NewsInterface {
    public String title;
    public String text;
    public Date date;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public boolean isPanel() {
        return true;
    }

    /**
     * Panel items link nowhere; their text carries its own anchors.
     */
    @Override
    public String getLink() {
        return null;
    }
}
