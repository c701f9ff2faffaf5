/*
 * Wraps a list of FriendlyMessage objects in a public field with a getter and setter.
 */
package pl.wm.coreguide.modules.friendlychat;

import java.util.List;

public class FriendlyMessageList {
    public List<FriendlyMessage> getFriendlyMessageList() {
        return friendlyMessageList;
    }

    public void setFriendlyMessageList(List<FriendlyMessage> friendlyMessageList) {
        this.friendlyMessageList = friendlyMessageList;
    }

    public List<FriendlyMessage> friendlyMessageList;
}
