/*
 * Holds the single MClient and a small preferences file that keeps the device's push token. It
 * offers the quest, avatar, vote, weather, poll and push calls, each tagged with the app id and
 * passed to the shared MService. init replaces any earlier instance, and get() must come after it.
 * Push registration is split in two, so the token is stored once and later registrations reuse it.
 */
package pl.wm.mobilneapi.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.MQuestCallback;
import pl.wm.mobilneapi.network.callbacks.MVotesCallback;
import pl.wm.mobilneapi.network.callbacks.MWeatherCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPolls;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.network.callbacks.wrapers.MWeather;
import retrofit2.Callback;

/**
 * Process-wide entry to the server: init(Context) (by the application at start) builds it and
 * its MClient from the Configuration of that moment. Results arrive only through the callbacks,
 * on the main thread.
 */
public class MConnection {

    private static final String PREFS = "MConnection";
    private static final String GCM_TOKEN = "gcm_token";

    private static MConnection instance;

    private final MClient client;
    private final SharedPreferences preferences;

    private MConnection(Context context) {
        // The Configuration is built once here. The client and every call made through this
        // instance use it until init runs again.
        client = new MClient(new Configuration.Builder(context).create());
        // These preferences come from the Configuration's context and are kept apart from
        // UserPreferences, so logging out there leaves the push token in place.
        preferences = client.getConfiguration().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new MConnection(context);
    }

    public static MConnection get() {
        if (instance == null) {
            throw new IllegalStateException("MConnection.init(Context) has not been called");
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return client.getConfiguration();
    }

    public MClient getMClient() {
        return client;
    }

    private long app() {
        return getConfiguration().getAppId();
    }

    private MService service() {
        return client.getService();
    }

    /** The signed-in user's quest progress. */
    public void getSyncData(MBaseCallback<MQuestsSync> callback) {
        service().getSyncData(app()).enqueue(callback);
    }

    public void postQuestInfo(MQuestsPoints data, MQuestCallback<MQuestsResponse> callback) {
        service().postQuestInfo(app(), data).enqueue(callback);
    }

    public void getQuestsSummary(MBaseCallback<MQuestsSummary> callback) {
        service().getQuestsSummary(app()).enqueue(callback);
    }

    /** The signed-in user's avatar. */
    public void sendAvatar(File file, MBaseCallback<MBase> callback) {
        // The file is streamed as the request body, under the form name "avatar" with its own file
        // name, typed as any image.
        RequestBody image = RequestBody.create(MediaType.parse("image/*"), file);
        service().sendAvatar(app(), MultipartBody.Part.createFormData("avatar", file.getName(), image)).enqueue(callback);
    }

    public void postVote(lists_elements element, MVotesCallback<MVotes> callback) {
        // The vote is addressed by the element's list id and its own id; only these two fields of
        // the element are sent.
        service().postVote(app(), element.getList_id(), element.getId()).enqueue(callback);
    }

    public void getWeather(LatLng location, MWeatherCallback<MWeather> callback) {
        service().getWeather(app(), location.latitude, location.longitude).enqueue(callback);
    }

    public void getPolls(MBaseCallback<MPolls> callback) {
        service().getPolls(app()).enqueue(callback);
    }

    public void getPoll(long pollId, MBaseCallback<MPoll> callback) {
        service().getPoll(app(), pollId).enqueue(callback);
    }

    /** Tells the server that this device received the push message. */
    public void commitPush(String pushId, MBaseCallback<MBase> callback) {
        // The stored push token is sent with the push id. It is null until registerGCM(String,
        // ...) has stored one.
        service().commitPush(app(), pushId, preferences.getString(GCM_TOKEN, null)).enqueue(callback);
    }

    /** Registers the device's push token (kept for later registrations) with its settings. */
    public void registerGCM(String token, boolean pushEnabled, List<Long> categories) {
        // apply() updates the in-memory preferences at once, so the read in the other overload
        // already sees this token.
        preferences.edit().putString(GCM_TOKEN, token).apply();
        registerGCM(pushEnabled, categories);
    }

    /** Registers again with the kept token; nothing without one. */
    public void registerGCM(boolean pushEnabled, List<Long> categories) {
        String token = preferences.getString(GCM_TOKEN, null);
        if (token != null) {
            // Push on/off is sent as 1 or 0, and the category ids as one string: [3, 8] becomes
            // "3,8", and an empty list becomes "". The answer, success or failure, is ignored.
            service().registerGCM(app(), token, pushEnabled ? 1 : 0, TextUtils.join(",", categories))
                    .enqueue(new Callback<MBase>() {
                        @Override
                        public void onResponse(retrofit2.Call<MBase> call, retrofit2.Response<MBase> response) {
                        }

                        @Override
                        public void onFailure(retrofit2.Call<MBase> call, Throwable t) {
                        }
                    });
        }
    }
}
