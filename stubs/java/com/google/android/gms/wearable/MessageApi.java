// Stand-in for Wearable's MessageApi (play-services-wearable is not served here): a message to a connected
// node is kept in that node's inbox (Wearable.getSentMessages); to any other node it fails.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface SendMessageResult extends Result {
        int getRequestId();
    }

    private int nextRequestId = 1;

    MessageApi() {
    }

    public synchronized PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        final boolean sent = Wearable.deliver(client, nodeId, path, data);
        final int requestId = sent ? nextRequestId++ : -1;
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public int getRequestId() {
                return requestId;
            }

            @Override
            public Status getStatus() {
                return sent ? Status.SUCCESS : new Status(TARGET_NODE_NOT_CONNECTED);
            }
        });
    }
}
