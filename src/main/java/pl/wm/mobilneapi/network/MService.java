/*
 * Declares the server's HTTP endpoints for Retrofit, which MClient turns into one implementation.
 * Each method returns an unsent Call that MClient or MConnection enqueues. Paths are relative to
 * the configured base URL, bodies are converted with MClient's Gson, and form endpoints send their
 * fields URL-encoded.
 */
package pl.wm.mobilneapi.network;

import okhttp3.MultipartBody;
import pl.wm.mobilneapi.network.callbacks.wrapers.MAuth;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;
import pl.wm.mobilneapi.network.callbacks.wrapers.MComments;
import pl.wm.mobilneapi.network.callbacks.wrapers.MDbVersion;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPoll;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPollResults;
import pl.wm.mobilneapi.network.callbacks.wrapers.MPolls;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsPoints;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsResponse;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSummary;
import pl.wm.mobilneapi.network.callbacks.wrapers.MQuestsSync;
import pl.wm.mobilneapi.network.callbacks.wrapers.MVotes;
import pl.wm.mobilneapi.network.callbacks.wrapers.MWeather;
import pl.wm.mobilneapi.network.models.PollResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's API; every path is scoped by the app id.
 */
interface MService {

    /**
     * Register and sign-in send the credentials as form fields and are answered with MAuth, which
     * MAuthCallback stores as the signed-in user.
     */
    @FormUrlEncoded
    @POST("api/user/register/app/{app}")
    Call<MAuth> register(@Path("app") long app, @Field("name") String name, @Field("email") String email,
                         @Field("password") String password);

    @FormUrlEncoded
    @POST("api/user/login/app/{app}")
    Call<MAuth> signIn(@Path("app") long app, @Field("email") String email, @Field("password") String password);

    /** provider: "google" or "facebook"; token: the provider's token of the account. */
    @FormUrlEncoded
    @POST("api/user/login-{provider}/app/{app}")
    Call<MAuth> signInWith(@Path("provider") String provider, @Path("app") long app, @Field("token") String token);

    /**
     * Takes a single multipart part, built by MConnection.sendAvatar.
     */
    @Multipart
    @POST("api/user/avatar/app/{app}")
    Call<MBase> sendAvatar(@Path("app") long app, @Part MultipartBody.Part avatar);

    /**
     * Returns the current content database version; MDbVersion.version is the value
     * MDownloadManager puts in its download path.
     */
    @GET("api/db/version/app/{app}")
    Call<MDbVersion> checkDatabaseVersion(@Path("app") long app);

    @GET("api/db/lists-elements/app/{app}/list/{list}")
    Call<MListsElements> getElements(@Path("app") long app, @Path("list") long listId);

    /** since (seconds) and flag are optional: with since, only what changed after it. */
    @GET("api/db/comments/app/{app}/module/{module}/item/{item}")
    Call<MComments> getComments(@Path("app") long app, @Path("module") String module, @Path("item") long itemId,
                                @Query("since") Long since, @Query("flag") Integer flag);

    /**
     * Uses the same path as getComments but as a POST, with the comments as a JSON body. When
     * since and flag are null, they are left out of the query.
     */
    @POST("api/db/comments/app/{app}/module/{module}/item/{item}")
    Call<MComments> postComments(@Path("app") long app, @Path("module") String module, @Path("item") long itemId,
                                 @Query("since") Long since, @Query("flag") Integer flag, @Body MComments comments);

    /**
     * There is no body: the list and element ids in the path say what is voted for.
     */
    @POST("api/db/vote/app/{app}/list/{list}/element/{element}")
    Call<MVotes> postVote(@Path("app") long app, @Path("list") long listId, @Path("element") long elementId);

    @GET("api/poll/list/app/{app}")
    Call<MPolls> getPolls(@Path("app") long app);

    @GET("api/poll/get/app/{app}/id/{id}")
    Call<MPoll> getPoll(@Path("app") long app, @Path("id") long pollId);

    @POST("api/poll/send/app/{app}")
    Call<MPollResults> sendPoll(@Path("app") long app, @Body PollResponse poll);

    /**
     * The quest endpoints carry no user id. The signed-in user's token reaches them only through
     * the Token header that MClient's interceptor adds.
     */
    @GET("api/quest/sync/app/{app}")
    Call<MQuestsSync> getSyncData(@Path("app") long app);

    @POST("api/quest/save/app/{app}")
    Call<MQuestsResponse> postQuestInfo(@Path("app") long app, @Body MQuestsPoints data);

    @GET("api/quest/summary/app/{app}")
    Call<MQuestsSummary> getQuestsSummary(@Path("app") long app);

    @GET("api/weather/forecast/app/{app}")
    Call<MWeather> getWeather(@Path("app") long app, @Query("lat") double latitude, @Query("lng") double longitude);

    /** categories: push_category ids, comma separated. */
    @FormUrlEncoded
    @POST("api/push/register/app/{app}")
    Call<MBase> registerGCM(@Path("app") long app, @Field("token") String token, @Field("enabled") int enabled,
                            @Field("categories") String categories);

    /**
     * The push id goes in the path, and the device's push token goes as a form field.
     */
    @FormUrlEncoded
    @POST("api/push/commit/app/{app}/id/{id}")
    Call<MBase> commitPush(@Path("app") long app, @Path("id") String pushId, @Field("token") String token);
}
