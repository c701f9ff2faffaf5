/*
 * Base activity that owns a Google API client for the location and wearable APIs, connecting it in
 * onStart and disconnecting it in onStop. After each connection it can subscribe to fused location
 * updates, stores each new location, and then calls the subclass hooks. sendData hands a path and
 * payload to a new SendingTask that uses the same client.
 */
package pl.wm.mobilneapi.wear.activities;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;

import pl.wm.mobilneapi.wear.senders.SendingTask;

public abstract class WearActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "WearActivity";
    /**
     * Defaults are 10,000 ms, or 10 seconds, between updates and 5 meters of movement.
     */
    private static final long DEFAULT_INTERVAL = 10000L;
    private static final int DEFAULT_DISPLACEMENT = 5;

    protected Location currentLocation;
    protected GoogleApiClient mGoogleApiClient;

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addApiIfAvailable lets the client build even on devices where one of the APIs is
        // missing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(LocationServices.API)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onConnected runs after each successful connect, so the location request is repeated on
        // every start.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop(){
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle){
        if (isLocationUpdateEnabled()) {
            // Using the same value for interval and fastest interval keeps updates from arriving
            // faster than configured. Updates also wait for at least getSmallestDisplacement()
            // meters of movement.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setSmallestDisplacement(getSmallestDisplacement())
                    .setInterval(getUpdatesInterval())
                    .setFastestInterval(getUpdatesInterval());

            LocationServices.FusedLocationApi
                    .requestLocationUpdates(mGoogleApiClient, locationRequest, this);

        }
        // The subclass hook runs whether or not location updates were requested.
        onConnected();
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult){}
    @Override
    public void onConnectionSuspended(int cause){}

    public abstract void onConnected();

    /**
     * Returns false by default, so no location updates are requested unless a subclass overrides
     * it.
     */
    protected boolean isLocationUpdateEnabled() {
        return false;
    }

    protected long getUpdatesInterval() {
        return DEFAULT_INTERVAL;
    }

    protected int getSmallestDisplacement() {
        return DEFAULT_DISPLACEMENT;
    }

    @Override
    public void onLocationChanged(Location location){
        // Null locations are dropped. currentLocation is set before the hook so the subclass can
        // read it.
        if (location != null) {
            Log.d(TAG, location.getLatitude() + " " + location.getLongitude());
            currentLocation = location;
            onLocationChanged();
        }
    }

    public abstract void onLocationChanged();

    protected final void sendData(String path, String data) {
        new SendingTask(mGoogleApiClient, path, data).execute();
    }
}
