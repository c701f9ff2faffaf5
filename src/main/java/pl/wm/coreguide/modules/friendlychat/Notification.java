package pl.wm.coreguide.modules.friendlychat;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the users whose messages to one user are unread (Firebase node "Notifications").
 * Firebase getValue needs the no-arg constructor. Authors default to an empty list, not null.
 */
public class Notification {

    private List<String> authors;

    public Notification() {
        this.authors = new ArrayList<>();
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }
}
