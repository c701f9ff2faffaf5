package pl.wm.coreguide.modules.friendlychat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One chat message as stored in the channel: text, author's name, avatar and id (a number as
 * text), and when it was written ("yyyy-MM-dd HH:mm"). Firebase getValue needs the no-arg
 * constructor.
 */
public class FriendlyMessage {
    private String text;
    private String name;
    private String photoUrl;
    private String authorId;
    private String date;

    public FriendlyMessage() {
    }

    public FriendlyMessage(String text, String name, String photoUrl, String authorId) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.authorId = authorId;
        this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
