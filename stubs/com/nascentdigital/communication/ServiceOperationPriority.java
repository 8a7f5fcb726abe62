// Stand-in for com.nascentdigital.communication.ServiceOperationPriority (outside library), written from the app's callers.
package com.nascentdigital.communication;

/**
 * Priority of a service request. The stand-in runs every request alike.
 */
public enum ServiceOperationPriority {
    NORMAL
}
