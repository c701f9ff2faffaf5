/*
 * Extends the drawer library's account-header builder with a new-message indicator and a single
 * click callback. buildProfiles lets the superclass build the header first, then finds the
 * indicator, asks CheckMessage for notifications and makes this object the click listener of both
 * the current-profile view and the indicator. A click is forwarded to the listener given to
 * withAvatarOnClick and hides the indicator, so that listener has to be set before a click
 * arrives.
 */
package pl.wm.coreguide.libraries.drawer;

import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.AccountHeaderBuilder;

import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.coreguide.modules.friendlychat.CheckMessage;
import pl.wm.coreguide.modules.friendlychat.MessagesInterface;

public class CustomAccountHeaderBuilder extends AccountHeaderBuilder implements View.OnClickListener {
    protected TextView newMessage;
    protected DrawerHeaderAvatar drawerHeaderAvatarListener;

    List<String> newMessages;

    public AccountHeaderBuilder withAvatarOnClick(DrawerHeaderAvatar drawerHeaderAvatarListener) {
        this.drawerHeaderAvatarListener = drawerHeaderAvatarListener;
        return this;
    }

    @Override
    protected void buildProfiles() {
        super.buildProfiles();

        newMessage = (TextView) mAccountHeader.findViewById(R.id.new_message);

            CheckMessage.getNotifications(new MessagesInterface() {
                @Override
                public void downloadNewMessages(List<String> messagesList) {
                    // Any non-empty list shows the indicator; an empty one hides it.
                    if (messagesList.size() > 0) {
                        newMessage.setVisibility(View.VISIBLE);
                    } else {
                        newMessage.setVisibility(View.GONE);
                    }
                }
            });

        newMessage.setVisibility(View.GONE);

        mCurrentProfileView.setOnClickListener(this);
        newMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        drawerHeaderAvatarListener.onAvatarClicked();
        // The indicator is hidden on each click, and newMessages is emptied when that list exists.
        newMessage.setVisibility(View.GONE);
        if (newMessages != null)
            newMessages.clear();
    }
}
