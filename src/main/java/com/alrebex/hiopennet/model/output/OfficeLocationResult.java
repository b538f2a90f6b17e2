/*
 * Holds the OfficeLocation array read from the key "resultSearchOficeLocation"; the array is null
 * if that key is missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfficeLocationResult {
    @SerializedName("resultSearchOficeLocation")
    @Expose
    private OfficeLocation[] officeLocations;

    public OfficeLocation[] getOfficeLocations() {
        return officeLocations;
    }
}
