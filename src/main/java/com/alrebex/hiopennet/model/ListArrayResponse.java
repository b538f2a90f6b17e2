/*
 * Server reply whose "data" JSON array Gson maps to NamedItem[]; getData returns null when the key
 * is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.NamedItem;

public class ListArrayResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    private NamedItem[] data;

    public NamedItem[] getData() {
        return data;
    }
}
