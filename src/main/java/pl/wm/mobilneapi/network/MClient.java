/*
 * Wraps one Retrofit service over a shared OkHttp client, with one method per server call. Each
 * method adds the app id from the Configuration and passes the caller's callback to enqueue. An
 * interceptor reads the stored token on every request, and a callback executor posts each Retrofit
 * result to the main looper. Comment posts go through a wrapper that removes the local copies of
 * the sent comments once the server answers with success. syncComments groups the local copies
 * that remain and posts them again. MConnection holds the instance that get() returns.
 */
package pl.wm.mobilneapi.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import pl.wm.database.comments;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.callbacks.MAuthCallback;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;
import pl.wm.mobilneapi.network.callbacks.MCommentsCallback;
import pl.wm.mobilneapi.network.callbacks.MListsElementsCallback;
import pl.wm.mobilneapi.network.callbacks.MVersionCallback;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.models.PollResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP client of the server at the configured base URL: Gson with "yyyy-MM-dd HH:mm:ss"
 * dates, 15 s timeouts, the signed-in user's token in the Token header, callbacks on the main
 * thread. Built by MConnection.init.
 */
public class MClient {

    private final Configuration configuration;
    private final Gson gson;
    private final OkHttpClient httpClient;
    private final Retrofit retrofit;
    private final MService service;

    MClient(Configuration configuration) {
        this.configuration = configuration;
        // The same Gson instance converts request bodies, response bodies and, in MBaseCallback,
        // error bodies, so every date on the wire uses this one format.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        httpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The token is read on each request rather than once when the client is
                        // built. Signing in or out therefore changes the header of the next call
                        // without rebuilding the client. With no token, the request goes out
                        // unchanged.
                        String token = UserPreferences.getInstance().getToken();
                        Request request = chain.request();
                        return chain.proceed(token == null ? request : request.newBuilder().header("Token", token).build());
                    }
                })
                .build();
        // Retrofit delivers results through this executor, so every enqueue callback below runs on
        // the main thread. Plain OkHttp calls, such as the download in MDownloadManager, do not go
        // through it.
        final Handler main = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(configuration.getServerUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
        service = retrofit.create(MService.class);
    }

    /**
     * Throws IllegalStateException until MConnection.init has run.
     */
    public static MClient get() {
        return MConnection.get().getMClient();
    }

    public Gson getGson() {
        return gson;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    MService getService() {
        return service;
    }

    /**
     * The app id is read on every call, so each request carries the app id of the Configuration
     * this client holds.
     */
    private long app() {
        return configuration.getAppId();
    }

    public void registerInWMobi(String name, String email, String password, MAuthCallback<MAuth> callback) {
        service.register(app(), name, email, password).enqueue(callback);
    }

    public void signInWMobi(String email, String password, MAuthCallback<MAuth> callback) {
        service.signIn(app(), email, password).enqueue(callback);
    }

    public void signInGoogle(String idToken, MAuthCallback<MAuth> callback) {
        service.signInWith("google", app(), idToken).enqueue(callback);
    }

    public void signInFB(String fbAccessToken, MAuthCallback<MAuth> callback) {
        service.signInWith("facebook", app(), fbAccessToken).enqueue(callback);
    }

    public void getComments(String module, long itemId, MCommentsCallback<MComments> callback) {
        // Retrofit leaves null since and flag out of the query, so this asks for all comments of
        // the item.
        service.getComments(app(), module, itemId, null, null).enqueue(callback);
    }

    /** Only the comments changed after lastTimestamp (seconds). */
    public void getComments(String module, long itemId, long lastTimestamp, int flag, MCommentsCallback<MComments> callback) {
        service.getComments(app(), module, itemId, lastTimestamp, flag).enqueue(callback);
    }

    public void postComments(String module, long itemId, MComments comments, MCommentsCallback<MComments> callback) {
        service.postComments(app(), module, itemId, null, null, comments).enqueue(dropSent(comments, callback));
    }

    /** Posts, and receives the comments changed after lastTimestamp (seconds). */
    public void postComments(String module, long itemId, long lastTimestamp, int flag, MComments comments,
                             MCommentsCallback<MComments> callback) {
        service.postComments(app(), module, itemId, lastTimestamp, flag, comments).enqueue(dropSent(comments, callback));
    }

    /** Once the server accepted them, local copies of the sent comments (kept after failed posts) go. */
    private static Callback<MComments> dropSent(final MComments sent, final MCommentsCallback<MComments> callback) {
        // sent.commentsList is iterated, so it must not be null. After a non-success response the
        // local rows stay, and syncComments can send them again. In every case the caller's
        // callback then receives the same response or failure.
        return new Callback<MComments>() {
            @Override
            public void onResponse(Call<MComments> call, retrofit2.Response<MComments> response) {
                if (response.isSuccessful()) {
                    List<Long> ids = new ArrayList<>();
                    for (comments comment : sent.commentsList) {
                        ids.add(comment.getId());
                    }
                    // Rows are deleted by key, one key per sent comment's id, in one transaction.
                    // An id with no local row deletes nothing.
                    UserDatabaseObjects.getDaoSession().getLocal_commentsDao().deleteByKeyInTx(ids);
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MComments> call, Throwable t) {
                callback.onFailure(call, t);
            }
        };
    }

    /** Posts the comments kept locally after failed posts, one request per item. */
    public void syncComments() {
        // A LinkedHashMap keeps the groups in first-seen order, so requests go out in the order
        // that loadAll returns. For example, rows (news, 5), (news, 7), (news, 5) give two
        // requests: item 5 with two comments and item 7 with one.
        Map<String, List<comments>> byItem = new LinkedHashMap<>();
        for (local_comments local : UserDatabaseObjects.getDaoSession().getLocal_commentsDao().loadAll()) {
            // The newline keeps keys distinct: module "a1" with item 2 gives "a1\n2", while module
            // "a" with item 12 gives "a\n12".
            String key = local.getModule() + "\n" + local.getItem_id();
            if (!byItem.containsKey(key)) {
                byItem.put(key, new ArrayList<comments>());
            }
            byItem.get(key).add(new comments(local));
        }
        for (List<comments> list : byItem.values()) {
            MComments body = new MComments();
            body.commentsList = list;
            // Each group holds at least one comment, so get(0) always exists. The plain
            // MCommentsCallback stores the answer in the content database and ignores errors. A
            // failed post leaves the rows in place for the next sync.
            postComments(list.get(0).getModule(), list.get(0).getItem_id(), body, new MCommentsCallback<MComments>());
        }
    }

    public void getElements(long listId, MListsElementsCallback<MListsElements> callback) {
        service.getElements(app(), listId).enqueue(callback);
    }

    public void sendPoll(PollResponse poll, MBaseCallback<MPollResults> callback) {
        service.sendPoll(app(), poll).enqueue(callback);
    }

    public void checkDatabaseVersion(MVersionCallback<MDbVersion> callback) {
        service.checkDatabaseVersion(app()).enqueue(callback);
    }

    /**
     * Each call returns a new manager, which downloads through this client's HTTP client and
     * Configuration.
     */
    public MDownloadManager getDownloadManager(MDbVersion version) {
        return new MDownloadManager(this, version);
    }
}
