package com.google.android.gms.maps;

/** Stand-in for the Google Maps SDK's OnMapReadyCallback (play-services-maps), which can't run here. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
