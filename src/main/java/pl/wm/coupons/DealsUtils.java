/*
 * Converts a deal to and from JSON with the coupon client's Gson, so a deal can travel as a string
 * in fragment arguments; a null input gives null back in both directions.
 */
package pl.wm.coupons;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import pl.wm.coupons.api.client.CouponConnection;
import pl.wm.coupons.api.models.Deal;

public class DealsUtils {

    /**
     * Fetched once, when the class is first used, so CouponConnection and its client must be ready
     * by then.
     */
    private static Gson GSON = CouponConnection.get().getClient().getGson();

    private DealsUtils(){}

    public static String getDealJsonFrom(Deal deal){
        if(deal == null){
            return null;
        }
        Type type = new TypeToken<Deal>(){}.getType();
        return GSON.toJson(deal, type);
    }

    public static Deal getDealFrom(String json){

        if(json == null){
            return null;
        }

        Type type = new TypeToken<Deal>(){}.getType();
        return GSON.fromJson(json, type);
    }
}
