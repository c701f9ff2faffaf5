/*
 * Service that answers requests delivered in start intents as "path" and "message" extras. It
 * dispatches on the path and replies on the same path through SendingTask over its Google API
 * client. The client connects in onCreate, and once connected the service asks for location
 * updates every 5 seconds, keeping the latest fix for navigation replies. Database requests send
 * the local sqlite file when it is newer than the requester's version. Image requests load, scale
 * and JPEG-encode a picture, and activity and settings requests are hooks for subclasses.
 */
package pl.wm.mobilneapi.wear.senders;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.util.Versions;
import pl.wm.mobilneapi.wear.helpers.MessageParser;

public class BaseResponseService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        LocationListener {

    protected static final String TAG = "FetchService";
    /**
     * These keys have the same values as the extras read in onStartCommand.
     */
    public static final String PATH = "path";
    public static final String MESSAGE = "message";
    protected static final String EMPTY = "";
    /**
     * 1000 * 5 = 5,000 ms between location updates.
     */
    private static final long INTERVAL = 1000 * 5;
    private static final int DISPLACEMENT = 5;

    protected Location currentLocation;
    protected GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate()");
        // Only connection callbacks are registered here, so a failed connection produces no
        // callback.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(LocationServices.API)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand()");
        // The intent can be null when the system restarts the service. Intents without extras are
        // ignored, but both branches return the superclass's default start mode.
        if (intent != null && intent.getExtras() != null) {
            fetch(intent.getStringExtra("path"), intent.getStringExtra("message"));
            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    protected void fetch(String path, String message) {
        Log.v(TAG, "Task started successfully");
        // Paths must match the strings below exactly, and unknown paths are ignored.
        switch (path) {
            case "/text":
                onTextRequest(message);
                break;
            case "/activity":
                onActivityRequest(message);
                break;
            case "/nagivation":
                onNavigationRequest();
                break;
            case "/database":
                // The message must be the requester's database version as an integer string such
                // as "3". Other text throws NumberFormatException.
                onDBRequest(Integer.parseInt(message));
                break;
            case "/image":
                onImageRequest(MessageParser.ImageInfoFromString(message));
                break;
            case "/settings":
                onSettingsRequest();
                break;
            default:
                break;
        }
    }

    protected void onTextRequest(String message) {
        // Echoes the message, so "hi" is answered with "Reply to: hi".
        String response = "Reply to: " + message;
        sendData("/text", response);
    }

    protected void onActivityRequest(String message) {
        //override
    }

    protected void onSettingsRequest() {
        //override
    }

    protected void onNavigationRequest() {
        // Replies with "lat,lng" such as "52.1,21.0", or an empty string before any fix has
        // arrived.
        String response = currentLocation == null ?
                EMPTY :
                currentLocation.getLatitude() + "," + currentLocation.getLongitude();
        sendData("/nagivation", response);
    }

    protected void onDBRequest(int wearVersion) {
        Configuration conf = new Configuration.Builder(this).create();
        int mobileVersion = Versions.getDatabaseVersion(conf.getDatabaseName());
        // For example, local version 4 against requester version 3 sends the file, while 3 against
        // 3 only logs.
        if (mobileVersion > wearVersion) {
            Log.d(TAG, "New database available.");
            new DatabaseHelper(conf);
            File db_file = new File(DatabaseHelper.getDbPath(this) + conf.getDatabaseName() + ".sqlite");
            FileInputStream _fis = null;
            try {
                if (db_file.exists()) {
                    _fis = new FileInputStream(db_file);
                    // The whole file is read into one array sized to its length. The reply is
                    // "version:payload" converted to bytes with MessageParser.
                    byte fileContent[] = new byte[(int)db_file.length()];
                    _fis.read(fileContent);
                    String message = mobileVersion +
                            ":" + MessageParser.bytesToString(fileContent);
                    sendData("/database", MessageParser.stringToBytes(message));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (_fis != null) {
                    try {
                        _fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else Log.d(TAG, "Database is up to date.");

    }

    /**
     * Every outcome sends a reply on "/image". A failure, a cancellation or a null bitmap all send
     * an empty string, so the requester always gets an answer.
     */
    protected void onImageRequest(final MessageParser.ImageInfo imageInfo) {
        ImageLoader.getInstance().loadImage(imageInfo.getUrl(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                onImageFailed();

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    onImageFailed();
                } else {
                    // The bitmap is scaled to the requested width and height with filtering and
                    // compressed to JPEG at quality 90. The reply is "id:payload" as bytes.
                    final Bitmap b = Bitmap.createScaledBitmap(loadedImage, imageInfo.getWidth(),
                            imageInfo.getHeight(), true);
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 90, blob);
                    String response = java.lang.Long.toString(imageInfo.getId()) +
                            ":" + MessageParser.bytesToString(blob.toByteArray());
                    sendData("/image", MessageParser.stringToBytes(response));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onImageFailed();
            }

            private void onImageFailed() {
                sendData("/image", EMPTY);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Location updates are removed only while connected, and the client is disconnected in
        // every case.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
        Log.v(TAG, "onDestroy()");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    protected void sendData(String path, String data) {
        new SendingTask(mGoogleApiClient, path, data).execute();
    }

    /**
     * This overload carries binary payloads such as the database file and images.
     */
    protected void sendData(String path, byte[] data) {
        new SendingTask(mGoogleApiClient, path, data).execute();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d(TAG, location.getLatitude() + " " + location.getLongitude());
            currentLocation = location;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.v(TAG, "onConnected()");

        // High accuracy, at most one update every 5 seconds and only after 5 meters of movement.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(DISPLACEMENT)
                .setInterval(INTERVAL)
                .setFastestInterval(INTERVAL);

        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient, locationRequest, this)
                .setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(Result res) {
                        if (res.getStatus().isSuccess()) {
                            Log.d(TAG, "Successfully requested location updates");
                        } else {
                            Log.e(TAG, "Failed in requesting location updates");
                        }

                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
