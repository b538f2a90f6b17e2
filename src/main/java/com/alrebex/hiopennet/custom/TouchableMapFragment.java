/*
 * Wraps the map's own view in a FrameLayout that sees every touch on its way to the map. It
 * reports down and up to the one registered TouchListener, which may be set or replaced at any
 * time.
 */
package com.alrebex.hiopennet.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that reports when the user puts a finger on the map and lifts it again, so the
 * screen can tell the user's own moves from camera moves.
 */
public class TouchableMapFragment extends SupportMapFragment {

    public interface TouchListener {
        void onTouchDown();

        void onTouchUp();
    }

    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        // The wrapper becomes the fragment's root view, so every touch reaches dispatchTouchEvent
        // before the map.
        wrapper.addView(mapView);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {
        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.onTouchDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel counts as an up, so a gesture taken over by a parent still ends with
                    // onTouchUp.
                    case MotionEvent.ACTION_CANCEL:
                        touchListener.onTouchUp();
                        break;
                }
            }
            // Events always go on to the map. The listener observes them but never consumes them.
            return super.dispatchTouchEvent(event);
        }
    }
}
