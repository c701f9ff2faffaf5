package pl.wm.coupons.api.client;

import com.google.gson.Gson;

import pl.wm.mobilneapi.network.MClient;

/**
 * A Retrofit service of the given interface on MClient's connection: the configured server, the
 * user's Token header, "yyyy-MM-dd HH:mm:ss" dates, callbacks on the main thread.
 */
public class CouponClient<S> {

    private final Class<S> serviceClass;

    public CouponClient(Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** Made on the current MClient, so a client rebuilt for a new configuration is followed. */
    public S getService() {
        return MClient.get().getRetrofit().create(serviceClass);
    }

    public Gson getGson() {
        return MClient.get().getGson();
    }
}
