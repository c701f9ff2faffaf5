package pl.wm.coreguide.modules.friendlychat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The last text of a conversation and the id of its other user. date is when it was written, as
 * "yyyy-MM-dd HH:mm:ss" so that the strings sort in time order (CheckMessage.COMPARATOR).
 * Firebase getValue needs the no-arg constructor.
 */
public class LastText {
    private String id;
    private String text;
    public String date;

    public LastText() {
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
