/*
 * Holds one conversation entry: the latest message and the user it is with, read from Firebase as
 * an element of Conversation.authors.
 */
package pl.wm.coreguide.modules.friendlychat;

import pl.wm.coreguide.modules.allusers.User;

public class BodyConversation {
    private LastText lastText;
    private User user;

    public LastText getLastText() {
        return lastText;
    }

    public void setLastText(LastText lastText) {
        this.lastText = lastText;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
