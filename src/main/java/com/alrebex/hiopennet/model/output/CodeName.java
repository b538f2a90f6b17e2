/*
 * Holds an Id and Name pair that Gson fills from the JSON keys "Id" and "Name"; both stay null
 * when a key is absent.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CodeName {
    @Expose
    @SerializedName(value = "Id")
    private String id;
    @Expose
    @SerializedName(value = "Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
