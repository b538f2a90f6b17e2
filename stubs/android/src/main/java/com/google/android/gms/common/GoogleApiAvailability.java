package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for play-services-base's GoogleApiAvailability: the device's Play services can't be
 * checked here, so they always count as present and current.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS; the library can report missing or outdated Play services.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
