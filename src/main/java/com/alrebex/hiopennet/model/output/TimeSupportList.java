/*
 * Holds the DisplayInfo array from the "timeSupport" key, null when that key is missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSupportList {
    @SerializedName("timeSupport")
    @Expose
    private DisplayInfo[] timeSupports;

    public DisplayInfo[] getTimeSupports() {
        return timeSupports;
    }
}
