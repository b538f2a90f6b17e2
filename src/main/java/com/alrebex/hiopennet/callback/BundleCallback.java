package com.alrebex.hiopennet.callback;

import android.os.Bundle;

/** What a list item, card or dialog hands back to its screen: an action code and its data. */
public interface BundleCallback {
    /**
     * Each sender chooses the bundle's keys; this interface fixes none.
     */
    void onAction(Bundle bundle);
}
