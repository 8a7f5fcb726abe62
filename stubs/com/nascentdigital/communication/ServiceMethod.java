// Stand-in for com.nascentdigital.communication.ServiceMethod (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * HTTP method of a service request.
 */
public enum ServiceMethod {
    GET,
    POST,
    PUT,
    DELETE
}
