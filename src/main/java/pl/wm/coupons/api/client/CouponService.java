/*
 * Declares the HTTP endpoints as Retrofit GET calls: the deals for an app id, and the coupon for a
 * deal id and app id.
 */
package pl.wm.coupons.api.client;

import pl.wm.coupons.api.models.wrappers.CouponWrapper;
import pl.wm.coupons.api.models.wrappers.DealWrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CouponService {

    @GET("api/db/deals/app/{app_id}")
    Call<DealWrapper> getDeals(@Path("app_id") long appId);

    @GET("api/db/coupon/deal/{id}/app/{app_id}")
    Call<CouponWrapper> getCoupon(@Path("id") long dealId, @Path("app_id") long appId);

    /**
     * Uses the same path as getCoupon; only the added status query parameter tells this request
     * apart.
     */
    @GET("api/db/coupon/deal/{id}/app/{app_id}")
    Call<CouponWrapper> setCoupon(@Path("id") long dealId, @Path("app_id") long appId, @Query("status") String status);
}
