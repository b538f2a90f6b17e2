/*
 * Same shape as CodeName: an Id and Name pair filled by Gson from the keys "Id" and "Name", and
 * null when missing.
 */
package com.alrebex.hiopennet.model.output;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdNameRef {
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
