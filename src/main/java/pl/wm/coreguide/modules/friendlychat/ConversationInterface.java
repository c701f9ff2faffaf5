/*
 * Callback used by CheckMessage.getConversation.
 */
package pl.wm.coreguide.modules.friendlychat;

import java.util.List;

public interface ConversationInterface {
    /**
     * Receives a user's conversations sorted by CheckMessage.COMPARATOR, or an empty list when
     * none could be read.
     */
    void conversationDownloader(List<BodyConversation> bodyConversations);
}
