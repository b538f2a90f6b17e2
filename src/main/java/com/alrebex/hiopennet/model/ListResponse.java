/*
 * Server reply whose "data" JSON array Gson maps to IdNameRef[]; getData returns null when the key
 * is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.IdNameRef;

public class ListResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private IdNameRef[] data;

    public IdNameRef[] getData() {
        return data;
    }
}
