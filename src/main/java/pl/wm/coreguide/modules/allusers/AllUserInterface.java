/*
 * Declares the Retrofit endpoints behind AllUser: two GETs that return a ResponseUser wrapper and
 * five form-encoded POSTs to the same profile-update path, each sending different fields and
 * returning one User. The {app} and {id} path segments are filled from the long arguments.
 */
package pl.wm.coreguide.modules.allusers;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AllUserInterface {

    /**
     * The application id is fixed in this path, unlike getUser and the update calls, which take it
     * as an argument.
     */
    @GET("api/user/all-users/app/75")
    Call<ResponseUser> getAllUsers();

    @GET("api/user/get-user/app/{app}/id/{id}")
    Call<ResponseUser> getUser(@Path("app") long applicationId, @Path("id") long userId);

    @FormUrlEncoded
    @POST("api/user/update-profile/app/{app}")
    Call<User> setUser(@Path("app") long applicationId, @Field("company") String company, @Field("workplace") String workplace);

    @FormUrlEncoded
    @POST("api/user/update-profile/app/{app}")
    Call<User> setUserSocialFB(@Path("app") long applicationId, @Field("social_fb")String social_fb);
    @FormUrlEncoded
    @POST("api/user/update-profile/app/{app}")
    Call<User> setUserSocialGP(@Path("app") long applicationId, @Field("social_gp")String social_gp);
    @FormUrlEncoded
    @POST("api/user/update-profile/app/{app}")
    Call<User> setUserSocialTW(@Path("app") long applicationId, @Field("social_tw")String social_tw);
    @FormUrlEncoded
    @POST("api/user/update-profile/app/{app}")
    Call<User> setUserSocialLNKD(@Path("app") long applicationId, @Field("social_lnkd")String social_lnkd);

}
