package com.alrebex.hiopennet.util;

import android.content.Context;

/** Set-up every screen and fragment runs when it starts: opens the app's preference store. */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void setup(Context context) {
        // Passes the application context, so the store is never handed a screen that may close.
        PreferenceStore.Companion.init(context.getApplicationContext());
    }
}
