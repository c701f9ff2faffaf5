/*
 * Holds one process-wide CouponConnection that owns a client for CouponService and exposes its
 * three requests with callbacks. init must run before get, which returns null until then. Each
 * request method builds a fresh Configuration from the stored context, reads its app id, passes it
 * into the request path and enqueues the call, so the callback receives the result asynchronously.
 */
package pl.wm.coupons.api.client;

import android.content.Context;

import pl.wm.coupons.api.models.wrappers.CouponWrapper;
import pl.wm.coupons.api.models.wrappers.DealWrapper;
import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.network.callbacks.MBaseCallback;

import retrofit2.Call;

public class CouponConnection {

    private static CouponConnection INSTANCE;

    /**
     * Only the first call creates the instance; later calls return that instance and ignore their
     * context argument.
     */
    public static CouponConnection init(Context context) {
        if (INSTANCE == null) {
            synchronized (CouponConnection.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CouponConnection(context);
                }
            }
        }
        return INSTANCE;
    }

    public static CouponConnection get() {
        return INSTANCE;
    }

    protected CouponClient<CouponService> mClient;
    protected Context mContext;

    private CouponConnection(Context context) {
        mContext = context;
        mClient = new CouponClient<>(CouponService.class);
    }

    protected Configuration getConfiguration() {
        return new Configuration.Builder(mContext).create();
    }

    public CouponClient<CouponService> getClient() {
        return mClient;
    }

    public void getDeals(MBaseCallback<DealWrapper> callback) {
        Call<DealWrapper> call = mClient.getService().getDeals(getConfiguration().getAppId());
        call.enqueue(callback);
    }

    public void getCoupon(long dealId, MBaseCallback<CouponWrapper> callback) {
        Call<CouponWrapper> call = mClient.getService().getCoupon(dealId, getConfiguration().getAppId());
        call.enqueue(callback);
    }

    /**
     * Sends the status as a query parameter on the same path that getCoupon uses.
     */
    public void setCoupon(long dealId, String status, MBaseCallback<CouponWrapper> callback) {
        Call<CouponWrapper> call = mClient.getService().setCoupon(dealId, getConfiguration().getAppId(), status);
        call.enqueue(callback);
    }

}
