/*
 * Wraps the single "isActive" field of a Gson-parsed reply, kept as a string rather than a
 * boolean.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveStatus {
    @SerializedName("isActive")
    @Expose
    private String isActive;

    public String getIsActive() {
        return isActive;
    }
}
