/*
 * Sends one payload on a path to each wearable node the client reports as connected, and returns
 * how many sends succeeded. The String constructor encodes its text as UTF-8 and hands off to the
 * byte[] one. Both await calls block, which is why the work runs in doInBackground.
 */
package pl.wm.mobilneapi.wear.senders;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.Charset;

/**
 * Sends one message on a path to every connected wearable node, off the main thread. Returns
 * the number of nodes that got it.
 */
public class SendingTask extends AsyncTask<Void, Void, Integer> {

    private final GoogleApiClient client;
    private final String path;
    private final byte[] data;

    public SendingTask(GoogleApiClient client, String path, String data) {
        this(client, path, data.getBytes(Charset.forName("UTF-8")));
    }

    public SendingTask(GoogleApiClient client, String path, byte[] data) {
        this.client = client;
        this.path = path;
        this.data = data;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int sent = 0;
        // Blocks until the list of connected nodes arrives; with no nodes the loop is skipped and
        // 0 is returned.
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
        for (Node node : nodes.getNodes()) {
            // A failed send is neither retried nor reported, so 2 nodes with one failure give 1.
            if (Wearable.MessageApi.sendMessage(client, node.getId(), path, data).await().getStatus().isSuccess()) {
                sent++;
            }
        }
        return sent;
    }
}
