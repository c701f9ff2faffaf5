/*
 * Response body for the single-coupon calls: MBase plus the coupon object read from the JSON key
 * "coupon".
 */
package pl.wm.coupons.api.models.wrappers;

import com.google.gson.annotations.SerializedName;

import pl.wm.coupons.api.models.Coupon;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

public class CouponWrapper extends MBase {

    @SerializedName("coupon")
    public Coupon coupon;

    public Coupon getCoupon() {
        return coupon;
    }

}
