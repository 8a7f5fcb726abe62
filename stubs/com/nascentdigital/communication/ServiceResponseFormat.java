// Stand-in for com.nascentdigital.communication.ServiceResponseFormat (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * What the response body is handed to the transform as.
 */
public enum ServiceResponseFormat {
    /** A com.google.gson.JsonElement parsed from the body; an empty body gives JsonNull. */
    GSON,
    /** The whole body as a String. */
    STRING
}
