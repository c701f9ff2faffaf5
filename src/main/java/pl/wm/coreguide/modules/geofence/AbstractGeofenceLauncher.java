/*
 * Registers and unregisters circular geofences with Google Play location services for trail and
 * quest points, and sends their transitions to a service class that a subclass supplies. A caller
 * fills geofenceList through addTrailPoints or addQuestPoints, or fills requestIds through
 * addRequestIds, then picks a Request with setRequest and calls launch. The add and remove calls
 * are issued only from onConnected. The pendingResults counter, shared by the request methods and
 * onResult, counts outstanding calls so that the client disconnects after the last result, or at
 * once when nothing was issued.
 */
package pl.wm.coreguide.modules.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.quests_points;
import pl.wm.database.trails_points;

/**
 * Connects a GoogleApiClient and, once connected, applies the chosen Request to the geofences and
 * request ids collected beforehand. The client is disconnected once every issued request has
 * returned its result; connection callbacks do nothing.
 */
public abstract class AbstractGeofenceLauncher implements ResultCallback<Status>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * START adds geofenceList, STOP removes every geofence registered through this launcher's
     * PendingIntent, REMOVE removes only the ids in requestIds, and RESTART issues a STOP followed
     * by a START.
     */
    public enum Request {
        START, STOP, RESTART, REMOVE
    }

    /**
     * Lower bound for the trail geofence radius in metres; addTrailPoints accepts only ranges
     * above zero, so the radius it passes is the notify range itself.
     */
    private static final int MIN_RADIUS = 0;
    /**
     * Dwell time that must pass inside a geofence built here before GEOFENCE_TRANSITION_DWELL
     * fires.
     */
    private static final int LOITERING_DELAY = 20 * 1000; // 20 seconds
    private Request request =  Request.START;
    protected List<String> requestIds = new ArrayList<String>();
    protected List<Geofence> geofenceList = new ArrayList<Geofence>();
    private Context context;
    private GoogleApiClient googleApiClient;
    private PendingIntent pendingIntent;
    /**
     * Number of issued API calls whose results have not yet arrived; it is incremented before each
     * call and decremented in onResult.
     */
    private int pendingResults = 0;

    public AbstractGeofenceLauncher(Context context) {
        this.context = context;
        // LocationServices is added with addApiIfAvailable, so the client is built even when that
        // API is not available on the device.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void launch() {
        // Connecting is asynchronous and the chosen request runs later in onConnected, so
        // setRequest and the add methods have to be called before this.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        switch (request) {
            case START:
                startGeofencing();
                break;

            case STOP:
                stopGeofencing();
                break;

            case REMOVE:
                removeGeofences(requestIds);
                break;

            case RESTART:
                stopGeofencing();
                startGeofencing();
                break;
        }
        // If the request methods issued nothing, for example START with an empty geofenceList or
        // REMOVE with no ids, no onResult will arrive, so the client is disconnected here.
        if (pendingResults == 0) {
            googleApiClient.disconnect();
        }
    }

    public void startGeofencing() {
        if (!geofenceList.isEmpty()) {
            pendingResults++;
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
        }
    }

    /**
     * Unlike the other two request methods, this one always issues a call, even when nothing is
     * registered, because removal is keyed on the shared PendingIntent rather than on a list.
     */
    public void stopGeofencing() {
        pendingResults++;
        LocationServices.GeofencingApi.removeGeofences(
                googleApiClient,
                getGeofencePendingIntent()
        ).setResultCallback(this);
    }

    public void removeGeofences(List<String> requestIds) {
        if (!requestIds.isEmpty()) {
            pendingResults++;
            LocationServices.GeofencingApi.removeGeofences(
                    googleApiClient,
                    requestIds
            ).setResultCallback(this);
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    /**
     * The intent is built once and cached, so add and remove calls use the same PendingIntent, and
     * removal by PendingIntent then matches every geofence added through it. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses any matching PendingIntent that already exists for the service.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null) {
            return pendingIntent;
        }

        Intent intent = new Intent(context, getServiceClass());
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    protected abstract Class getServiceClass();

    public void addRequestIds(List<String> stringList) {
        requestIds.addAll(stringList);
    }

    /**
     * Points with a null or non-positive notify range are skipped. For example, a range of 50
     * gives a 50 m circle keyed by the point id that never expires and fires on entry and again
     * after 20 s of dwelling.
     */
    public void addTrailPoints(List<trails_points> pointsList) {
        for (trails_points point : pointsList) {
            if (point.getNotify_range() != null && point.getNotify_range() > 0) {
                geofenceList.add(new Geofence.Builder()
                        .setRequestId(point.getId().toString())
                        .setCircularRegion(point.getLatitude(), point.getLongitude(),
                                Math.max(MIN_RADIUS, point.getNotify_range()))
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                        .setLoiteringDelay(LOITERING_DELAY)
                        .build()
                );
            }
        }
    }

    /**
     * Every quest point is added with a fixed 1500 m radius and no range check.
     */
    public void addQuestPoints(List<quests_points> pointsList) {
        for (quests_points point : pointsList) {
            geofenceList.add(new Geofence.Builder()
                    .setRequestId(point.getId().toString())
                    .setCircularRegion(point.getLatitude(), point.getLongitude(),
                            1500.0f)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL)
                    .setLoiteringDelay(LOITERING_DELAY)
                    .build()
            );
        }
    }

    @Override
    public void onResult(Status status) {
        // The counter is decremented before the test. With the two calls from RESTART it goes 2,
        // 1, 0, so only the second result disconnects. The status is not inspected, so a failure
        // counts the same as a success.
        if (--pendingResults == 0) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

}
