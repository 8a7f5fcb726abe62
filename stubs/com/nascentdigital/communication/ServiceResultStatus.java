// Stand-in for com.nascentdigital.communication.ServiceResultStatus (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * Outcome of a service request, handed to the completion.
 */
public enum ServiceResultStatus {
    SUCCESS,
    FAILED,
    CANCELLED
}
