// Stand-in for the Facebook SDK's GraphResponse (the SDK needs an app id and Facebook's servers).
package com.facebook;

public class GraphResponse {
    private final GraphRequest request;
    private final String rawResponse;
    private final String error;

    GraphResponse(GraphRequest request, String rawResponse, String error) {
        this.request = request;
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    /** The body as received, or null when the request failed. */
    public String getRawResponse() {
        return rawResponse;
    }

    /** Why the request failed, or null. */
    public String getError() {
        return error;
    }
}
