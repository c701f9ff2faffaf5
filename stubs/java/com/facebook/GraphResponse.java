// Stand-in for the Facebook SDK's GraphResponse (the SDK needs an app id and Facebook's servers).
package com.facebook;

public class GraphResponse {
    private final GraphRequest request;
    private final String rawResponse;

    GraphResponse(GraphRequest request, String rawResponse) {
        this.request = request;
        this.rawResponse = rawResponse;
    }

    public GraphRequest getRequest() {
        return request;
    }

    /** The body as received, or null when the request failed. */
    public String getRawResponse() {
        return rawResponse;
    }
}
