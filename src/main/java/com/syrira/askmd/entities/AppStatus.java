/*
 * Application lifecycle states; splash routing checks UNAUTHENTICATED, ONLINE and OFFLINE.
 */
package com.syrira.askmd.entities;

public enum AppStatus {
    UNINITIALIZED, INITIALIZING, UNAUTHENTICATED, OFFLINE, ONLINE
}
