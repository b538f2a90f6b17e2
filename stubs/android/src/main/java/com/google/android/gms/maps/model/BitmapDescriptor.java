package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps): a marker image by resource id. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
