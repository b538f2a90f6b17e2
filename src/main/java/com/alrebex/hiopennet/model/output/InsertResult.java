/*
 * Reply holding an "enableInsert" flag and a "message", both kept as strings; Gson leaves either
 * null if its key is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InsertResult {
    @SerializedName("enableInsert")
    @Expose
    private String enableInsert;
    @SerializedName("message")
    @Expose
    private String message;

    public String getEnableInsert() {
        return enableInsert;
    }

    public String getMessage() {
        return message;
    }
}
