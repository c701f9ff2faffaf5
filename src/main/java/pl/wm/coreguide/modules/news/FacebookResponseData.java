package pl.wm.coreguide.modules.news;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * One feed post. Field names must match the keys they are filled from.
 */
public class FacebookResponseData implements NewsInterface {

    /**
     * The pattern ends at minutes. parse reads only a leading match, so seconds and any offset are
     * ignored, and the time is taken in UTC, the zone the feed gives.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String id;
    public String message;
    public String permalink_url;
    public String created_time;
    /**
     * True renders the text as HTML with clickable anchors, without Linkify.
     */
    public boolean isPanel = false;


    /**
     * Returns null when created_time does not match the pattern.
     */
    public Date translateDate() {
        Date result = null;
        try {
            result = DATE_FORMAT.parse(created_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getTitle() {
        // NewsAdapter compares this title with R.string.facebook to choose the "F" badge.
        return "Facebook";
    }

    @Override
    public String getText() {
        return message;
    }

    @Override
    public Date getDate() {
        return translateDate();
    }

    @Override
    public boolean isPanel() {
        return isPanel;
    }

    @Override
    public String getLink() {
        return permalink_url;
    }
}
