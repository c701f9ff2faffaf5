package pl.wm.mobilneapi.data.managers;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/**
 * Follows the device location while started and keeps the best fix, which stays readable after
 * stop().
 */
public class ProximityManager implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    /**
     * A fix older than this is replaced by any newer one, however inaccurate.
     */
    private static final long STALE_MS = 2 * 60 * 1000;
    private static final long INTERVAL_MS = 10000;
    private static final int DISPLACEMENT_M = 5;
    private static final float SIGNIFICANT_M = 200;

    private static ProximityManager instance;
    private static Location bestLocation;

    private final GoogleApiClient client;

    private ProximityManager(Context context) {
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
    }

    public static synchronized ProximityManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProximityManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The best fix so far, or null when there is none.
     */
    public static LatLng getCurentBestLocation() {
        Location location = bestLocation;
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Location updates start once the client is connected; throws SecurityException without the
     * location permission.
     */
    public void start(Context context) {
        if (client.isConnected()) {
            onConnected(null);
        } else {
            client.connect();
        }
    }

    public void stop(Context context) {
        if (client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
        }
        client.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        onLocationChanged(LocationServices.FusedLocationApi.getLastLocation(client));
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(INTERVAL_MS)
                .setFastestInterval(INTERVAL_MS)
                .setSmallestDisplacement(DISPLACEMENT_M);
        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null && isBetter(location, bestLocation)) {
            bestLocation = location;
        }
    }

    /**
     * A fix wins over none, over a stale one, over a less accurate one, and over an older one
     * when it is at most SIGNIFICANT_M less accurate.
     */
    private static boolean isBetter(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long age = location.getTime() - current.getTime();
        if (age > STALE_MS) {
            return true;
        }
        if (age < -STALE_MS) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        return accuracyDelta <= 0 || (age > 0 && accuracyDelta <= SIGNIFICANT_M);
    }
}
