// Stand-in for the Facebook Android SDK's com.facebook.GraphResponse (see GraphRequest.java for
// the Graph stand-in): the JSON answer of a Graph request, null when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject graphObject;
    private final JSONObject error;

    GraphResponse(JSONObject graphObject, JSONObject error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + graphObject
                + ", error: " + error + "}";
    }
}
