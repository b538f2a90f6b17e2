/*
 * Server reply whose "data" JSON object Gson maps to TimeSupportList; getData returns null when
 * the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.TimeSupportList;

public class DetailResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private TimeSupportList data = null;

    public TimeSupportList getData() {
        return data;
    }
}
