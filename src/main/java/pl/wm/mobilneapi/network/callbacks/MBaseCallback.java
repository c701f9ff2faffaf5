package pl.wm.mobilneapi.network.callbacks;

import java.io.IOException;

import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A server call's result on the main thread: onMSuccess with the answer, onInvalidToken when the
 * server no longer accepts the user's token, onMError with the server's message (or the
 * connection's) otherwise.
 */
public abstract class MBaseCallback<T extends MBase> implements Callback<T> {

    public static final String CONNECTION_ERROR = "Connection error";

    protected abstract void onMSuccess(T body);

    public abstract void onMError(String message);

    /** By default the server's message goes to onMError. */
    protected void onInvalidToken() {
        onMError("Please sign in again");
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onMSuccess(response.body());
            return;
        }
        String json = null;
        try {
            json = response.errorBody() == null ? null : response.errorBody().string();
        } catch (IOException e) {
            // The status alone is reported below.
        }
        MBase error = null;
        try {
            error = json == null ? null : MClient.get().getGson().fromJson(json, MBase.class);
        } catch (RuntimeException e) {
            // Not the server's envelope.
        }
        onServerError(error == null ? new MBase() : error, json);
    }

    /** A refusal of the server: its envelope, and the raw answer for subclasses that read more. */
    protected void onServerError(MBase error, String json) {
        if (MBase.INVALID_TOKEN.equals(error.error)) {
            onInvalidToken();
        } else {
            onMError(error.message != null ? error.message : CONNECTION_ERROR);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onMError(CONNECTION_ERROR);
    }
}
