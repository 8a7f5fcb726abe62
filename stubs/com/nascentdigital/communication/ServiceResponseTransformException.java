// Stand-in for com.nascentdigital.communication.ServiceResponseTransformException (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * Thrown by a transform that can't make a result of the response; the request then fails.
 */
public class ServiceResponseTransformException extends Exception {

    public ServiceResponseTransformException(String message) {
        super(message);
    }

    public ServiceResponseTransformException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceResponseTransformException(Throwable cause) {
        super(cause);
    }
}
