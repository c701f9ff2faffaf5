/*
 * Checks in the background whether any wearable node is connected through the given client, then
 * hands the answer to a subclass on the UI thread.
 */
package pl.wm.coreguide.wear;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public abstract class ConnectedCheck extends AsyncTask<GoogleApiClient, Void, Boolean> {
    @Override
    protected Boolean doInBackground(GoogleApiClient... params) {
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(params[0]).await();
        // True only when a result came back and it lists at least one node.
        return nodes != null && nodes.getNodes().size() > 0;
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        onChecked(isConnected);
    }

    protected abstract void onChecked(boolean isConnected);
}
