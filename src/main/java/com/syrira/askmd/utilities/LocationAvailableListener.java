/*
 * Told by LocationProvider when a fix arrives or location services are off.
 */
package com.syrira.askmd.utilities;

public interface LocationAvailableListener
{
    void onLocationAvailable();
    void onLocationServicesDisable();
}
