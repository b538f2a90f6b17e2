/*
 * Server reply whose "data" JSON object Gson maps to TrafficListResponse; getData returns null
 * when the key is absent.
 */
package com.alrebex.hiopennet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.alrebex.hiopennet.model.output.TrafficListResponse;

public class SummaryResponse extends BaseResponse {

    @Expose
    @SerializedName("data")
    private TrafficListResponse data = null;

    public TrafficListResponse getData() {
        return data;
    }
}
