// Stand-in for the Facebook SDK's GraphRequest (the SDK needs an app id and Facebook's servers). The Graph
// API is served by the app's own server: executeAsync GETs the graph path with the parameters and the access
// token under the one server setting (system property wm.server.url, else the string resource server_url),
// and the callback gets the body on the main looper (a null raw response when that fails).
package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onCompleted(response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    /** The request URL under the server setting, or null when there is no setting. */
    public String getUrl() {
        String base = System.getProperty("wm.server.url");
        Context context = FacebookSdk.getApplicationContext();
        if ((base == null || base.isEmpty()) && context != null) {
            int id = context.getResources().getIdentifier("server_url", "string", context.getPackageName());
            if (id != 0) base = context.getString(id);
        }
        if (base == null || base.isEmpty()) return null;
        Uri.Builder uri = Uri.parse(base.endsWith("/") ? base : base + "/").buildUpon();
        for (String segment : graphPath.split("/")) {
            if (!segment.isEmpty()) uri.appendPath(segment);
        }
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null) uri.appendQueryParameter("access_token", accessToken.getToken());
        return uri.build().toString();
    }

    private GraphResponse execute() {
        String url = getUrl();
        if (url == null) return new GraphResponse(this, null);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) return new GraphResponse(this, null);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new GraphResponse(this, body.toString("UTF-8"));
        } catch (IOException e) {
            return new GraphResponse(this, null);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
