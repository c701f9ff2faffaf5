/*
 * Callback that receives a list of id strings, used here for notification lists.
 */
package pl.wm.coreguide.modules.friendlychat;

import java.util.List;

public interface MessagesInterface {
    public void downloadNewMessages(List<String> messsagesList);
}
