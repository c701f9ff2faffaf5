/*
 * Supplies the base chat service with an intent that opens EventDemoActivity.
 */
package pl.wm.event_demo;

import android.content.Intent;

import pl.wm.coreguide.modules.friendlychat.ChatService;

public class EventDemoChatService extends ChatService {

    @Override
    public Intent getIntent() {
        return new Intent(this, EventDemoActivity.class);
    }

}
