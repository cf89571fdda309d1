/*
 * Source of a user identifier and a device identifier; Platform passes it on as given.
 */
package com.helpshift.providers;

public interface ICampaignsDataProvider {
    String getUserIdentifier();
    String getDeviceIdentifier();
}
