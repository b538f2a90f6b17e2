/*
 * Wraps the single "Display" string from a JSON response; it is null when the key is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DisplayInfo {
    @Expose
    @SerializedName(value = "Display")
    private String display;

    public String getDisplay() {
        return display;
    }
}
