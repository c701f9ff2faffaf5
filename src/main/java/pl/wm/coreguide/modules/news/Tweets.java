/*
 * Timeline entry mapped onto NewsInterface, with a fixed title, a date parsed from created_at, and
 * a link built from the author's screen name and the tweet id.
 */
package pl.wm.coreguide.modules.news;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tweets implements NewsInterface{
    public String created_at;
    public String text;
    public String id;
    public TwitterUser user;
    public boolean isPanel = false;

    /**
     * Locale.ENGLISH lets English day and month names parse on any device locale, e.g. Wed Aug 27
     * 13:08:45 +0000 2008.
     */
    private final SimpleDateFormat DATE_FORM = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

    /**
     * Returns null when created_at does not match the format; getDate parses again on every call.
     */
    public Date translateDate(){
        Date date = null;
        try
        {
            date = DATE_FORM.parse(created_at);
            return date;
        }
        catch(ParseException e)
        {
            e.printStackTrace();
            return date;
        }
    }

    @Override
    public String getTitle() {
        return "Twitter";
    }

    @Override
    public String getText() {
        return text;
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
        return "https://twitter.com/"+ user.screen_name + "/status/" + id;
    }
}
