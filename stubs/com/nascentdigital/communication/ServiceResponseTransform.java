// Stand-in for com.nascentdigital.communication.ServiceResponseTransform (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * Turns the response body (as the request's ServiceResponseFormat gives it) into the result.
 * Runs on a background thread.
 */
public interface ServiceResponseTransform<TIn, TOut> {

    TOut transformResponseData(TIn data) throws ServiceResponseTransformException;
}
