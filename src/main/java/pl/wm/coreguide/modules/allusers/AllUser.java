/*
 * Builds a dedicated Retrofit client for the user endpoints and wraps each endpoint in a method
 * that enqueues the call with the caller's callback. The constructor reads the server URL from
 * MConnection's configuration and borrows the callback executor from MClient's Retrofit, so both
 * must be set up before an instance is made. Each request first passes the token interceptor,
 * which adds the current token as a header, and then the network logger. JSON dates are parsed
 * with one fixed pattern.
 */
package pl.wm.coreguide.modules.allusers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AllUser {
    private AllUserInterface allUser;
    static boolean isPost = false;
    static String key;

    public AllUser() {
        // Date fields in responses must match this pattern, with a 24-hour clock; values in any
        // other shape fail to parse.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(MConnection.get().getConfiguration().getServerUrl());
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        builder.client(getHttpClient());
        // Results on the main thread (as MClient's): Retrofit does so by itself only on a Dalvik VM.
        builder.callbackExecutor(MClient.get().getRetrofit().callbackExecutor());
        Retrofit restAdapter = builder.build();
        allUser = restAdapter.create(AllUserInterface.class);
    }

    /**
     * Connect and read timeouts are 15 seconds each. The token interceptor is an application
     * interceptor, so it runs once per call and before the network logger, which runs once for
     * each network request.
     */
    private OkHttpClient getHttpClient() {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        okHttpClient.readTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpClient.connectTimeout(15000, TimeUnit.MILLISECONDS);
        okHttpClient.addNetworkInterceptor(getLoggingInterceptor());
        okHttpClient.addInterceptor(getInterceptor());
        return okHttpClient.build();
    }

    private HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Headers are not logged, so the auth token stays out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    /**
     * The token is read on every request, so a new login takes effect without rebuilding the
     * client. Without a token (no user) the header is left out.
     */
    public static Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // newBuilder starts from the original request, so its URL, method and body are
                // kept and only the header is added.
                Request.Builder builder = chain.request().newBuilder();
                String token = UserPreferences.getInstance().getToken();
                if (token != null) {
                    // addHeader appends rather than replaces; the endpoint interface declares no
                    // headers, so this is the only Token header.
                    builder.addHeader("Token", token);
                }
                return chain.proceed(builder.build());
            }
        };
    }

    /**
     * Each wrapper creates a new Call and enqueues it, so it returns at once and the callback runs
     * later on the executor set in the constructor. As usual with Retrofit, an HTTP error status
     * still reaches onResponse; only network or parsing failures reach onFailure.
     */
    public void getAllUsers(Callback<ResponseUser> callback) {
        Call<ResponseUser> call = allUser.getAllUsers();
        call.enqueue(callback);
    }

    public void getUser(long applicationId, long userId, Callback<ResponseUser> callback) {
        Call<ResponseUser> call = allUser.getUser(applicationId, userId);
        call.enqueue(callback);
    }

    /**
     * Posts company and workplace as form fields to the profile-update endpoint of the given
     * application; the reply is decoded as a single User.
     */
    public void setUser(long applicationId, String company, String workplace, Callback<User> callback) {
        Call<User> call = allUser.setUser(applicationId, company, workplace);
        call.enqueue(callback);
    }
    /**
     * Each social setter posts only its own field to the same update endpoint, so no other profile
     * field is part of that request.
     */
    public void setUserSocialFB(long applicationId, String social_fb, Callback<User> callback) {
        Call<User> call = allUser.setUserSocialFB(applicationId, social_fb);
        call.enqueue(callback);
    }
    public void setUserSocialGP(long applicationId, String social_gp, Callback<User> callback) {
        Call<User> call = allUser.setUserSocialGP(applicationId, social_gp);
        call.enqueue(callback);
    }
    public void setUserSocialTW(long applicationId, String social_tw, Callback<User> callback) {
        Call<User> call = allUser.setUserSocialTW(applicationId, social_tw);
        call.enqueue(callback);
    }
    public void setUserSocialLNKD(long applicationId, String social_lnkd, Callback<User> callback) {
        Call<User> call = allUser.setUserSocialLNKD(applicationId, social_lnkd);
        call.enqueue(callback);
    }


}
