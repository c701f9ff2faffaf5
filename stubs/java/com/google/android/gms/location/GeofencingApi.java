// Stand-in for Play services' geofencing (play-services-location is not served here). It keeps the geofences
// added with their PendingIntent; each new location from the fused provider that enters or leaves one sends
// that PendingIntent with the transition and request ids (see GeofencingEvent). Dwell is reported on entry.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Play services API, which is an interface served by the system, this class works out
 * transitions itself, from each location handed to onLocation, and puts no cap on how many fences
 * an app adds.
 */
public class GeofencingApi {
    private static final int NOT_AVAILABLE = 1000;

    private final Map<String, Registered> fences = new LinkedHashMap<>();
    private Location lastLocation;

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        if (client.getContext() == null) return new PendingResult<>(new Status(NOT_AVAILABLE));
        List<Registered> added = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            Registered fence = new Registered((Geofence.Circle) geofence, pendingIntent, client.getContext());
            fences.put(geofence.getRequestId(), fence);
            added.add(fence);
        }
        if (lastLocation != null) {
            for (Registered fence : added) {
                fence.inside = fence.circle.contains(lastLocation);
            }
            // Only the enter bit of the initial trigger is honoured, and only once a location is
            // known; the library also defines exit and dwell initial triggers.
            if ((request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                List<Registered> inside = new ArrayList<>();
                for (Registered fence : added) {
                    if (fence.inside) inside.add(fence);
                }
                send(inside, Geofence.GEOFENCE_TRANSITION_ENTER);
            }
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        for (Iterator<Registered> it = fences.values().iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) it.remove();
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            fences.remove(id);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    synchronized void onLocation(Location location) {
        lastLocation = location;
        List<Registered> entered = new ArrayList<>();
        List<Registered> exited = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Registered> it = fences.values().iterator(); it.hasNext(); ) {
            Registered fence = it.next();
            if (fence.circle.expiresAt < now) {
                it.remove();
                continue;
            }
            boolean inside = fence.circle.contains(location);
            if (inside && !fence.inside) entered.add(fence);
            if (!inside && fence.inside) exited.add(fence);
            fence.inside = inside;
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private void send(List<Registered> fences, int transition) {
        // A fence asking for dwell is sent the enter transition at the moment of entry, whereas
        // the library sends GEOFENCE_TRANSITION_DWELL after the fence's loitering delay.
        int wanted = transition == Geofence.GEOFENCE_TRANSITION_ENTER
                ? Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL : transition;
        Map<PendingIntent, ArrayList<String>> byIntent = new LinkedHashMap<>();
        Map<PendingIntent, Context> contexts = new LinkedHashMap<>();
        for (Registered fence : fences) {
            if ((fence.circle.transitionTypes & wanted) == 0) continue;
            if (!byIntent.containsKey(fence.pendingIntent)) byIntent.put(fence.pendingIntent, new ArrayList<String>());
            byIntent.get(fence.pendingIntent).add(fence.circle.getRequestId());
            contexts.put(fence.pendingIntent, fence.context);
        }
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : byIntent.entrySet()) {
            Intent fill = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, entry.getValue());
            try {
                entry.getKey().send(contexts.get(entry.getKey()), 0, fill);
            } catch (PendingIntent.CanceledException e) {
                removeGeofences(null, entry.getKey());
            }
        }
    }

    private static final class Registered {
        final Geofence.Circle circle;
        final PendingIntent pendingIntent;
        final Context context;
        boolean inside;

        Registered(Geofence.Circle circle, PendingIntent pendingIntent, Context context) {
            this.circle = circle;
            this.pendingIntent = pendingIntent;
            this.context = context;
        }
    }
}
