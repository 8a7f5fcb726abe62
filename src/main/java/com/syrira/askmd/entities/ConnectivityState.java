/*
 * Connectivity states: UNKNOWN, no connection, mobile data or Wi-Fi.
 */
package com.syrira.askmd.entities;

public enum ConnectivityState {
    UNKNOWN, NONE, DATA, WIFI
}
