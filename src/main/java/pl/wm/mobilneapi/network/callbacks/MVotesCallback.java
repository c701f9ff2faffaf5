package pl.wm.mobilneapi.network.callbacks;

import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;

/**
 * A vote: the user's votes the server sends back (with a refusal too) are stored locally, so
 * UserDatabaseObjects.hasUserVoted answers from them; a second vote on a list calls onVotedAlready.
 */
public class MVotesCallback<T extends MVotes> extends MBaseCallback<T> {

    @Override
    protected void onMSuccess(T body) {
        store(body);
    }

    @Override
    public void onMError(String message) {
    }

    protected void onVotedAlready() {
    }

    @Override
    protected void onServerError(MBase error, String json) {
        if (MVotes.ALREADY_VOTED.equals(error.error)) {
            store(MClient.get().getGson().fromJson(json, MVotes.class));
            onVotedAlready();
        } else {
            super.onServerError(error, json);
        }
    }

    private static void store(MVotes votes) {
        if (votes.votesList != null) {
            UserDatabaseObjects.getDaoSession().getVotesDao().insertOrReplaceInTx(votes.votesList);
        }
    }
}
