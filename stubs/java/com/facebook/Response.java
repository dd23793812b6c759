/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Response): the answer to a stand-in Graph API request.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Holds the answered object, or null with the reason when the request could not be answered.
 */
public class Response {
    private final GraphObject graphObject;
    private final String error;

    Response(GraphObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (graphObject == null ? null : graphObject.getInnerJSONObject())
                + ", error: " + error + "}";
    }
}
