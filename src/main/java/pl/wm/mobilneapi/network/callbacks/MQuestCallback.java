/*
 * Logs the outcome of posting quest progress: the stored result's id on success, and the message
 * on failure.
 */
package pl.wm.mobilneapi.network.callbacks;

import android.util.Log;

import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;

/**
 * Posting quest progress; by default the outcome is only logged.
 */
public class MQuestCallback<T extends MQuestsResponse> extends MBaseCallback<T> {

    @Override
    protected void onMSuccess(T body) {
        // An answer with no result logs null instead of throwing.
        Log.d("MQuestCallback", "quest progress stored as " + (body.result != null ? body.result.getId() : null));
    }

    @Override
    public void onMError(String message) {
        Log.w("MQuestCallback", "quest progress not stored: " + message);
    }
}
