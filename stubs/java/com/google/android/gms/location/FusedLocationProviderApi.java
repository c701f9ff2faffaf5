// Stand-in for Play services' fused location provider (play-services-location is not served here). There is
// no GPS: the location comes from setMockLocation (a test or a setting); it becomes the last location, goes
// to the registered listeners on the main looper (unless closer than their smallest displacement to the fix
// they had) and drives the geofences.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, LocationRequest> requests = new LinkedHashMap<>();
    private final Map<LocationListener, Location> delivered = new LinkedHashMap<>();
    private Location lastLocation;

    FusedLocationProviderApi() {
    }

    public synchronized Location getLastLocation(GoogleApiClient client) {
        return lastLocation == null ? null : new Location(lastLocation);
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        requests.put(listener, request);
        delivered.remove(listener);
        if (lastLocation != null) deliver(listener, lastLocation);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        requests.remove(listener);
        delivered.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> setMockLocation(GoogleApiClient client, Location location) {
        lastLocation = new Location(location);
        for (Map.Entry<LocationListener, LocationRequest> entry : new ArrayList<>(requests.entrySet())) {
            Location previous = delivered.get(entry.getKey());
            if (previous == null || previous.distanceTo(location) >= entry.getValue().getSmallestDisplacement()) {
                deliver(entry.getKey(), lastLocation);
            }
        }
        LocationServices.GeofencingApi.onLocation(lastLocation);
        return new PendingResult<>(Status.SUCCESS);
    }

    private void deliver(final LocationListener listener, Location location) {
        final Location fix = new Location(location);
        delivered.put(listener, fix);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FusedLocationProviderApi.this) {
                    if (!requests.containsKey(listener)) return;
                }
                listener.onLocationChanged(fix);
            }
        });
    }
}
