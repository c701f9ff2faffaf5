/*
 * Firebase model for one user's conversation list, stored at Conversation/<id> with its entries in
 * authors.
 */
package pl.wm.coreguide.modules.friendlychat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    /**
     * Root key of all conversations in the Firebase database.
     */
    public static final String CHANNEL = "Conversation";

    private List<BodyConversation> authors;

    public Conversation() {
        // Starts with an empty list; Firebase needs this no-argument constructor to build the
        // object from a snapshot.
        this.authors = new ArrayList<>();
    }

    public List<BodyConversation> getAuthors() {
        return authors;
    }

    public void setAuthors(List<BodyConversation> authors) {
        this.authors = authors;
    }
}
