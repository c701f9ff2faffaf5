// Stand-in for Play services' Wearable entry point (play-services-wearable is not served here). No watch can
// pair here: connectNode adds a node that messages can reach, and the messages sent to it are kept.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static final Map<String, Node> NODES = new LinkedHashMap<>();
    private static final List<MessageEvent> SENT = new ArrayList<>();

    private Wearable() {
    }

    public static synchronized Node connectNode(final String id, final String displayName) {
        Node node = new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
        NODES.put(id, node);
        return node;
    }

    public static synchronized void disconnectNode(String id) {
        NODES.remove(id);
    }

    /** The messages delivered so far; getSourceNodeId names the node they went to. */
    public static synchronized List<MessageEvent> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    static synchronized List<Node> nodes(GoogleApiClient client) {
        return client.hasConnectedApi(API) ? new ArrayList<>(NODES.values()) : new ArrayList<Node>();
    }

    static synchronized boolean deliver(GoogleApiClient client, final String nodeId, final String path, byte[] data) {
        if (!client.hasConnectedApi(API) || !NODES.containsKey(nodeId)) return false;
        final byte[] copy = data == null ? new byte[0] : data.clone();
        SENT.add(new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return copy.clone();
            }

            @Override
            public String getSourceNodeId() {
                return nodeId;
            }
        });
        return true;
    }
}
