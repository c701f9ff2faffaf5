/*
 * Response body for the deals call: MBase plus the list read from the JSON key "deals", which
 * getDealsList returns as is.
 */
package pl.wm.coupons.api.models.wrappers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.wm.coupons.api.models.Deal;
import pl.wm.mobilneapi.network.callbacks.wrapers.MBase;

public class DealWrapper extends MBase {

    @SerializedName("deals")
    public List<Deal> dealsList;

    public List<Deal> getDealsList() {
        return dealsList;
    }

}
