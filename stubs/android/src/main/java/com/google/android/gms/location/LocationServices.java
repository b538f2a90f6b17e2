package com.google.android.gms.location;

/** Stand-in for play-services-location's LocationServices: the API token and the fused location API. */
public final class LocationServices {
    private LocationServices() {
    }

    /**
     * A string here; the library's API is an Api object.
     */
    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
