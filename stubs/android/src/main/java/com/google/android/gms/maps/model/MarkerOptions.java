package com.google.android.gms.maps.model;

/** Stand-in for the Google Maps SDK's MarkerOptions (play-services-maps): position, icon and title. */
public final class MarkerOptions {
    private LatLng position;
    /**
     * Kept but unreadable here; the real class returns it from getIcon().
     */
    private BitmapDescriptor icon;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
