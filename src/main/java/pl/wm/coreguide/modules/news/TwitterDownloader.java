/*
 * Builds a Retrofit client for TwitterInterface with its own OkHttp client. It uses 15-second read
 * and connect timeouts, Gson conversion and the base URL from MConnection's configuration.
 * Callbacks run on the callback executor of MClient's Retrofit, the same one the app's other
 * network callbacks use. The Authorization header is fixed per instance, so the token call and the
 * tweets call each need an instance built with their own header.
 */
package pl.wm.coreguide.modules.news;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.network.MConnection;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads the timeline through TwitterInterface in two steps: a client-credentials token bought
 * with the Basic key, then the tweets with "Bearer <token>". Every request carries the given
 * Authorization header; results arrive only through the callbacks.
 */
public class TwitterDownloader {
    private final TwitterInterface twitter;
    private final String authHeader;
    /**
     * When true, the form Content-Type is set on every request this instance makes, getTweets
     * included.
     */
    private final boolean tokenRequest;

    /**
     * tokenRequest true marks the form post of the token request.
     */
    public TwitterDownloader(String authHeader, boolean tokenRequest) {
        this.authHeader = authHeader;
        this.tokenRequest = tokenRequest;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MConnection.get().getConfiguration().getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(getHttpClient())
                .callbackExecutor(MClient.get().getRetrofit().callbackExecutor())
                .build();
        twitter = retrofit.create(TwitterInterface.class);
    }

    private OkHttpClient getHttpClient() {
        return new OkHttpClient.Builder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // addHeader appends a header, while header on the next lines replaces any
                        // Content-Type the request already had.
                        builder.addHeader("Authorization", authHeader);
                        if (tokenRequest) {
                            builder.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public void getToken(Callback<Token> callback) {
        // The client_credentials grant asks for an app-only token. The result reaches callback on
        // the executor chosen in the constructor.
        twitter.getToken("client_credentials").enqueue(callback);
    }

    public void getTweets(Callback<List<Tweets>> callback) {
        twitter.getTweets().enqueue(callback);
    }
}
