package pl.wm.coreguide.modules.quests;

import android.content.Context;

import pl.wm.coreguide.data.QuestPreferences;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;

/**
 * Receives the signed-in user's quest progress from the server (at start and after sign-in) and
 * stores its start and finish times in QuestPreferences, where the quest screens read them.
 */
public abstract class QuestSyncCallback<T extends MQuestsSync> extends MBaseCallback<T> {

    protected abstract Context getContext();

    @Override
    protected void onMSuccess(T body) {
        // A sign-in screen closes before the answer arrives; its context is then gone.
        Context context = getContext();
        if (context != null && body.questsList != null) {
            QuestPreferences.saveSyncData(context, UserPreferences.getInstance().getId(), body.questsList);
        }
    }

    @Override
    public void onMError(String message) {
        // The local progress stays as it is.
    }
}
