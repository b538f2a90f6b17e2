package com.alrebex.hiopennet.custom;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Tells a screen how its map is being used: the user starts and ends a move with a finger on the
 * map, and the camera starts moving (onMapReset) and comes to rest (onMapIdle).
 */
public abstract class MapStateCallback {

    /**
     * The setters used here replace any touch listener already on the fragment and any camera
     * listeners already on the map, so the newest callback built for a map wins.
     */
    public MapStateCallback(GoogleMap map, TouchableMapFragment mapFragment, Activity activity) {
        mapFragment.setTouchListener(new TouchableMapFragment.TouchListener() {
            @Override
            public void onTouchDown() {
                // Touch callbacks arrive before the map handles the event.
                onMoveStarted();
            }

            @Override
            public void onTouchUp() {
                onMoveEnded();
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Called for every camera move start, whatever the reason, so programmatic camera
                // moves trigger it as well as the user's own.
                onMapReset();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onMapIdle();
            }
        });
    }

    public abstract void onMoveStarted();

    public abstract void onMoveEnded();

    public abstract void onMapReset();

    public abstract void onMapIdle();
}
