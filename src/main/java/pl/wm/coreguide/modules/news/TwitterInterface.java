/*
 * Retrofit endpoints: a form-encoded POST that sends grant_type to obtain a token, and a GET for
 * one fixed account's timeline.
 */
package pl.wm.coreguide.modules.news;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface TwitterInterface {
    @FormUrlEncoded
    @POST("/oauth2/token")
    Call<Token> getToken(@Field("grant_type") String type);

    @GET("1.1/statuses/user_timeline.json?screen_name=example_")
    Call<List<Tweets>> getTweets();
}
