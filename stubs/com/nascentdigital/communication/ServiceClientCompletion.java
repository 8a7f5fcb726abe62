// Stand-in for com.nascentdigital.communication.ServiceClientCompletion (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * Called on the main thread when a request ends, with the HTTP status code (0 when no response
 * came) and the transform's result.
 */
public interface ServiceClientCompletion<T> {

    void onCompletion(ServiceResultStatus status, int responseCode, T result);
}
